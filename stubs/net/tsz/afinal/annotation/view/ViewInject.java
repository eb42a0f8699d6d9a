// Stand-in for afinal's net.tsz.afinal.annotation.view.ViewInject (afinal is served by no
// registry). The app's own BaseActivity.baseInit() binds the marked fields with findViewById(id).
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();
}
