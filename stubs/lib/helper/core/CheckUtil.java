// Stand-in for the helper library's lib.helper.core.CheckUtil (emptiness check).
package lib.helper.core;

import java.util.Collection;
import java.util.Map;

public class CheckUtil {

	/** null、空文本、空集合、空 Map 为 false */
	public static boolean isNotEmpty(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() > 0;
		}
		if (obj instanceof Collection) {
			return !((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return !((Map<?, ?>) obj).isEmpty();
		}
		return true;
	}
}
