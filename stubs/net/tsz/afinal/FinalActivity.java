// Stand-in for afinal's net.tsz.afinal.FinalActivity: after setContentView it sets every
// @ViewInject field (of the concrete class and its superclasses up to FinalActivity) to
// findViewById(id), and binds click= to the named method taking a View.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView();
	}

	private void initInjectedView() {
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					View view = findViewById(inject.id());
					field.set(this, view);
					if (inject.click().length() > 0) {
						view.setOnClickListener(new ClickListener(inject.click()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 点击时按方法名在本类及父类中找 (View) 方法并调用 */
	private class ClickListener implements OnClickListener {
		private final String methodName;

		ClickListener(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			for (Class<?> c = FinalActivity.this.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Method method = c.getDeclaredMethod(methodName, View.class);
					method.setAccessible(true);
					method.invoke(FinalActivity.this, v);
					return;
				} catch (NoSuchMethodException e) {
					// 到父类中找
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
