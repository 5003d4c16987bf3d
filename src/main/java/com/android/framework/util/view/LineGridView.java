/*
 * A GridView that draws thin grid lines over its cells after the children are drawn. It works out
 * the column count from the first child's width. Each cell gets a right line, a bottom line or
 * both, depending on its position, and a short last row gets extra vertical lines in its empty
 * slots.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class LineGridView extends GridView {

	public LineGridView(Context context) {
		super(context);
	}

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		View cellView = getChildAt(0);
		// 没有单元格时不绘制边线
		if (cellView == null) {
			return;
		}
		// All cells are taken to be as wide as the first one. For example, a 720-pixel grid with
		// 240-pixel cells gives 3 columns.
		int columns = getWidth() / cellView.getWidth();
		int childCount = getChildCount();

		// The paint keeps the default stroke width of 0, which draws a one-pixel hairline at any
		// scale.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#ffdbdbdb"));
		for (int i = 0; i < childCount; i++) {
			View cell = getChildAt(i);
			// 每行最后一列只画底部边线，最后一行只画右侧边线，其余画右侧和底部边线
			if ((i + 1) % columns == 0) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(),
						cell.getRight(), cell.getBottom(), paint);
			} else if ((i + 1) > (childCount - childCount % columns)) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(),
						cell.getBottom(), paint);
			} else {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(),
						cell.getBottom(), paint);
				canvas.drawLine(cell.getLeft(), cell.getBottom(),
						cell.getRight(), cell.getBottom(), paint);
			}
		}
		// 处理最后一行的单元格不足一整行的情况，在空白位置绘制竖线。
		if (childCount % columns != 0) {
			// Each empty slot gets a vertical line one more cell width to the right of the last
			// cell's right edge. For example, 7 cells in 3 columns leave 2 slots, with lines at
			// lastCell.right and lastCell.right + width.
			for (int j = 0; j < (columns - childCount % columns); j++) {
				View lastCell = getChildAt(childCount - 1);
				canvas.drawLine(lastCell.getRight() + lastCell.getWidth() * j,
						lastCell.getTop(), lastCell.getRight()
								+ lastCell.getWidth() * j,
						lastCell.getBottom(), paint);
			}
		}
	}
}
