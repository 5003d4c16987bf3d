/*
 * A raw ArrayList subtype that adds only the Serializable marker, which ArrayList already
 * implements.
 */
package com.android.framework.util;

import java.io.Serializable;
import java.util.ArrayList;

public class WArrayList extends ArrayList implements Serializable{
	
}
