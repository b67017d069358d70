/*
 * Declares onRefreshFragment, the reload method every concrete subclass must implement.
 */
package com.telrolio.copaamerica.fragments;

import android.support.v4.app.Fragment;

public abstract class RefreshableFragment extends Fragment {
	public abstract void onRefreshFragment();
}
