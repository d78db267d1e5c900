/*
 * Integer codes for the viewer's automatic view modes and their multipliers.
 */
package com.elrotec.android.zzangcomic.ui.view;

public interface ViewerAutoView {
	int AUTO_VIEW_NONE = 0;						// 없음
	int AUTO_HORIZONTAL_VIEW_2X = 1;			// 가로우선 x2
	int AUTO_VIEW_4X = 2;						// x4
	int AUTO_VIEW_2X = 4;						// x2
}
