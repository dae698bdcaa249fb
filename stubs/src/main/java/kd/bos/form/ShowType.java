// Stand-in for the host platform's page show types.
package kd.bos.form;

public enum ShowType {
	Default, Modal, NonModal, MainNewTabPage, NewTabPage, InContainer, InCurrentForm, NewWindow,
	IFrame, NewBrowserPage, ReplaceHomePage, Floating;

	public int getValue() {
		return ordinal();
	}

	public static ShowType forValue(int value) {
		return values()[value];
	}
}
