/*
 * An ActBasic subclass that shows a DevListFragment and serves as its BaseFragment.FragmentHost.
 * onSetup, called from ActBasic.onCreate, picks the containers, configures the fragment and shows
 * it in the bottom container through switchFragment, which tracks currentFragment and hides or
 * shows fragments already added. Back presses reach the current fragment first. A resumed flag,
 * cleared in onPause and set in onPostResume, is polled by a background thread that onCreate
 * starts and onDestroy interrupts.
 */
package com.sys.lummic.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sys.lummic.R;

import unnamed.BaseFragment;
import unnamed.DevListFragment;

public class ActDevList extends ActBasic implements BaseFragment.FragmentHost {

    public static final String PAGE_TAG = "ActAlbum";

    /** 等待页面恢复后结束 */
    public class PollingThread extends Thread {
        public boolean stopRequested = false;

        @Override
        public void run() {
            // Loops while the activity's resumed flag is false, sleeping 2 ms between checks; it
            // ends when the flag reads true or when an interrupt arrives during the sleep.
            while (!ActDevList.isResumed(ActDevList.this)) {
                try{
                    Thread.sleep(2);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    public PollingThread pollingThread = null;
    public boolean resumed = true;

    public ViewGroup topContainer = null;
    public ViewGroup bottomContainer = null;
    public ViewGroup middleContainer = null;

    public DevListFragment devListFragment = null;
    public BaseFragment currentFragment = null; //当前fragment 节点

    @Override
    public float getTopOffset() {
        return 0;
    }

    @Override
    public void onFullScreen(boolean bFullscreen) {
    }

    public static boolean isResumed( ActDevList act ){
        return act.resumed;
    }

    @Override
    public void onBackPressed() {

        // While the current fragment's handleBackPressed is true, back presses are consumed and
        // exitApp never runs.
        if( currentFragment != null && currentFragment.handleBackPressed() ){
            return;
        }
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pageTag is set before super.onCreate so it is already in place when ActBasic.onCreate
        // calls onSetup.
        pageTag = PAGE_TAG;
        super.onCreate(savedInstanceState);


        startPolling();

    }

    @Override
    public void onDestroy() {

        stopPolling();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The flag is cleared before super.onPause and set again only after super.onPostResume, so
        // it reads true only once the resume has fully run.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        resumed = true;
    }

    @Override
    public void onSetup() {

        topContainer = getMainView(0);            //顶部bar布局
        middleContainer = getMainView(1);      //主 界面原始布局
        bottomContainer = getMainView(2);         //底部bar布局

        // The middle and bottom containers are required, so setup stops without them; the top
        // container is optional.
        if( middleContainer == null || bottomContainer == null ){
            return;
        }
        if( topContainer != null ){
            topContainer.setVisibility( View.VISIBLE );
            topContainer.setBackgroundColor(-855310);
        }
        bottomContainer.setVisibility( View.VISIBLE );
        middleContainer.setVisibility( View.VISIBLE );

        devListFragment = new DevListFragment();
        devListFragment.fetchSize = 1;
        devListFragment.showBottomBar = false;
        devListFragment.host = this;


        switchFragment(devListFragment, 0);

    }

    public final void switchFragment(BaseFragment fragment, int dir){
        if( fragment == null ){
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A positive dir slides right-in/left-out, a negative dir uses the reverse pair, and 0
        // uses no animation.
        if( dir > 0 ){
            transaction.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        } else if ( dir < 0 ){
            transaction.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);
        }
        // A new fragment is added to bottomContainer, tagged with its class name, after hiding the
        // current one. An already added, different fragment is swapped in with hide/show; the same
        // fragment only commits.
        if( !fragment.isAdded() ) { //加入fragment
            if( currentFragment != null ){
                transaction.hide(currentFragment);
            }
            transaction.add(bottomContainer.getId(), fragment, fragment.getClass().getName());
        } else  if( currentFragment != fragment ){
            transaction.hide(currentFragment).show(fragment); //切换到已加入的fragment
        }
        currentFragment = fragment;

        transaction.commit();
    }

    public final long elapsedTimeMillis() {
        long timer = System.currentTimeMillis();
        return (System.currentTimeMillis() - timer);
    }

    public final void startPolling() {
        if (pollingThread == null) {
            pollingThread = new PollingThread();
            pollingThread.start();
        }
    }

    public final void stopPolling() {
        if (pollingThread != null) {
            pollingThread.stopRequested = true;
            // The interrupt wakes the thread from its sleep so run returns; clearing the reference
            // lets startPolling create a fresh thread later.
            pollingThread.interrupt();
            pollingThread = null;
        }
    }

}
