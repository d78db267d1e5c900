package com.elrotec.android.zzangcomic.util;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * etTarget 인 edittext 로 포커스 이동
 * n 만큼 글자수 쓰면
 * 딜레이 주고 포커스 이동
 *
 */
public class TextWatcherFocusMove implements TextWatcher {

	public EditText etTarget;
	private int n;
	private Handler handler;

	public TextWatcherFocusMove(int n, EditText etTarget) {
		this.etTarget = etTarget;
		this.n = n;
	}
	
	/**
	 * handler 를 통해 delay 값을 적용해서 포커스 이동 시킨다.
	 */
	public TextWatcherFocusMove(int n, EditText etTarget, Handler handler) {
		this.etTarget = etTarget;
		this.n = n;
		this.handler = handler;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Fires only when the length equals n exactly, so pasting past n does not move focus.
		if(s.length() == n) {
			// Without a handler (the two-argument constructor) focus moves at once.
			if(handler != null) {
				// The 100 ms delay lets the current edit finish before focus leaves the field.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						etTargetAction();
					}
				}, 100); // Time in milliseconds
			} else {
				etTargetAction();
			}
		}
	}

	public void etTargetAction() {
		etTarget.requestFocus();
	}
}
