// Stand-in for afinal's net.tsz.afinal.annotation.sqlite.Transient (afinal is served by no
// registry): FinalDb does not store a field marked with it.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Transient {
}
