// Stand-in for the host platform: marks a getter of child objects that the navigator shows.
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Association {
}
