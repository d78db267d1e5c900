/*
 * GoogleInAppManager is declared as an empty class with no members.
 */
package com.elrotec.android.zzangcomic.payment

class GoogleInAppManager
