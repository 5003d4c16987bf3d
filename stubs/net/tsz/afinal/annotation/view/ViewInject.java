// Stand-in for afinal's net.tsz.afinal.annotation.view.ViewInject (view injection annotation),
// with only the id and click elements the app uses.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** 控件 id */
	public int id();
	/** 点击时调用的方法名，方法参数为 View */
	public String click() default "";
}
