/*
 * Callbacks for the dictionary-loading steps: start, progress, success or failure, and closing of
 * the dialog.
 */
package org.obvolix.browser.view.loading_dictionary;

public interface IDictionaryLoading {
	void startDialogLoadingDictionary();
	void onProgressLoadingDictionary(int progress);
	void onSuccessLoadingDictionary();
	void onFailLoadingDictionary();
	void onCloseDialogLoadingDictionary();
}
