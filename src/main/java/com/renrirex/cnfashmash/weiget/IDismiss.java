/*
 * Hook MyDialog calls just before it really dismisses, when one is set.
 */
package com.renrirex.cnfashmash.weiget;

public interface IDismiss {
	public void rollbackBtn();
}
