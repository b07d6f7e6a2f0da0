/*
 * Callbacks for a swipeable list: open and close starts and completions, back-view clicks,
 * movement and drags by row position, dismissals and choice-mode changes, plus getPositionType,
 * through which the implementer reports a type for each row.
 */
package com.baidu.diting.ui.widget;

public interface SwipeListViewListener {
	void onStartOpen();
	void onStartClose();

	void onClickBackView(int position, boolean top);

	void onOpened(int position);
	void onClosed(int position);

	void onMove(int position, float x);

	void onStartDrag(int position, boolean touchLeft);
	void onDismiss(int[] reverseSortedPositions);

	public void onChoiceChanged(int position, boolean selected);
	public void onActionChanged(int position, int choiceCount, boolean selected);
	void onChoiceStarted();
	void onChoiceEnded();
	void onFirstListItem();
	void onLastListItem();
	
	public void onChoiceStateChanged(int itemPosition, boolean state);
	
    public int getPositionType(int position);
}
