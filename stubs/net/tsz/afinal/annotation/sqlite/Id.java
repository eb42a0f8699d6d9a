// Stand-in for afinal's net.tsz.afinal.annotation.sqlite.Id (afinal is served by no registry):
// marks the primary key field; the column defaults to the field name.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
	String column() default "";
}
