/*
 * Pairs an int row type with an untyped Object payload; because the payload is Object, readers
 * cast getObject to the class the row type implies, and a wrong cast throws ClassCastException.
 */
package com.elrotec.android.zzangcomic.object.data;

public class RowTypeData {

	private int rowType;
	private Object object;

	public RowTypeData() {

	}

	public RowTypeData(int rowType, Object object) {
		this.rowType = rowType;
		this.object = object;
	}

	public int getRowType() {
		return rowType;
	}

	public void setRowType(int rowType) {
		this.rowType = rowType;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	@Override
	public String toString() {
		return "RowTypeData{" +
				", rowType=" + rowType +
				", object=" + object +
				'}';
	}
}
