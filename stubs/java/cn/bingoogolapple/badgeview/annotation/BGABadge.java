// Stands in for cn.bingoogolapple.badgeview (BGABadgeView)'s @BGABadge: the library's annotation
// processor made badge views of the named classes from it. Here BGABadgeImageView is written out,
// so the annotation only records the classes.
package cn.bingoogolapple.badgeview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface BGABadge {
    Class[] value();
}
