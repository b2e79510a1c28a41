// Stand-in for the host platform: marks a getter of a property that the property view shows.
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Property {

    String id() default "";

    String name() default "";

    boolean viewable() default false;

    boolean editable() default false;

    boolean updatable() default false;

    PropertyLength length() default PropertyLength.PLAIN;

    int order() default Integer.MAX_VALUE;

    String category() default "";

    boolean optional() default false;

    boolean password() default false;

    boolean required() default false;

    boolean hidden() default false;

    Class<? extends IPropertyValueListProvider> listProvider() default IPropertyValueListProvider.class;
}
