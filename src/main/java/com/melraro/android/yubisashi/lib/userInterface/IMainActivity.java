package com.melraro.android.yubisashi.lib.userInterface;

/**
 * What the screens ask of MainActivity.
 */
public interface IMainActivity {
	void setActionbarMenuItems(String[] item_list);
	void setDrawerLockModeForFragment(int lockMode);
	void setContentSelectPage(int page);
	int getContentSelectPage();
}
