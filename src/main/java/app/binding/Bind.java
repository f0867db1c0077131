package app.binding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime settings for a member: whether it is included, its name, its transformer and its object factory.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Bind {
    boolean include() default true;
    String name() default "";
    /**
     * Retained at runtime so the settings can be read by reflection. Void stands for none.
     */
    Class transformer() default Void.class;
    Class objectFactory() default Void.class;
}
