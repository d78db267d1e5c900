package com.elrotec.android.zzangcomic.util;

import android.view.View;

public interface LayoutDelegate<T> {
	/**
	 * Layout을 그리는 대신에 이것을 이용하여 값을 직접 설정한다.
	 * @param view  Layout로부터 얻어온 View.
	 * @param object
	 */
	void doLayout( View view, T object );
}
