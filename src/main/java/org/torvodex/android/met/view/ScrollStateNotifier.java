/*
 * Declares a scroll source that reports idle and not-idle changes to listeners.
 * SimpleOnScrollIdleListener tracks the idle flag and lets callers queue one value. At the next
 * idle report that value is passed to onIdle and then cleared along with the trigger.
 */
package org.torvodex.android.met.view;

public interface ScrollStateNotifier {

	public static class SimpleOnScrollIdleListener<T> implements OnScrollIdleListener {
		boolean mIdle = true;
		T mData;
		boolean mTrigger;
			
		@Override
		public final void onScrollIdle() {
			mIdle = true;
			onIdle(mData);
			mData = null;
			mTrigger = false;
		}
			
		@Override
		public void onScrollNotIdle() {
			mIdle = false;
		}
			
		public boolean isIdle() {
			return mIdle;
		}
			
		public void onIdle(T data) {}
			
		public boolean hasTrigger() {
			return mTrigger;
		}
			
		public void triggerOnIdle(T data) {
			mData = data;
			mTrigger = true;
		}
		
			
	}
	
	public static interface OnScrollIdleListener
	{
		public void onScrollIdle();
		public void onScrollNotIdle();
	}
	
	void addScrollIdleListener(OnScrollIdleListener listener);
	
}
