package app.binding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import u0.j_2;

/**
 * Runtime settings for a member: whether it is included, its name, its transformer and its object factory.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Bind {
    boolean include() default true;
    String name() default "";
    /**
     * Retained at runtime so the settings can be read by reflection.
     */
    Class transformer() default x0.a_2.class;
    Class objectFactory() default j_2.class;
}
