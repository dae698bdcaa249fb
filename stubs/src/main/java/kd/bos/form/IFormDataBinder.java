// Stand-in for the host platform's binder that pushes model values to the client.
package kd.bos.form;

public interface IFormDataBinder {
	void updateView();

	void updateView(String key);

	void updateView(String key, int row);

	void updateView(String key, int row, int parentRow);
}
