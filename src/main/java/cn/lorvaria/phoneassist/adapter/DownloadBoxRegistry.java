/*
 * Keeps, per integer group id, a list of container views paired with their adapters, and switches
 * the download boxes in those containers to the installing state on request. registerAdapter adds
 * an entry and prunes stale entries from every group. updateDownloadBoxes posts a task through
 * uiHandler so the view changes run on the main looper's thread. initHandler must run before any
 * update; until then uiHandler is null, the send throws, the exception is swallowed and nothing
 * changes. The map and handler are static and shared by all callers.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadBoxRegistry {

    /**
     * Maps a group id to its entries in registration order; a group is created by registerAdapter
     * and never removed.
     */
    private static Map<Integer, List<AdapterEntry>> adapterGroups;
    /**
     * Stays null until initHandler is called.
     */
    private static TaskHandler uiHandler;

    /**
     * Creates the group's list on first use. Registering the same container again in a group
     * replaces its entry, containers of destroyed screens are dropped, and any exception is
     * swallowed.
     */
    public static void registerAdapter(int adapterGroup, ViewGroup viewParent, ArrayAdapter adapter) {
        try {
            if(!adapterGroups.containsKey(adapterGroup)) {
                adapterGroups.put(adapterGroup, new ArrayList<AdapterEntry>());
            }
            // The sweep covers every group, not only adapterGroup, so dead containers registered
            // under other ids are dropped too.
            for (Map.Entry<Integer, List<AdapterEntry>> group : adapterGroups.entrySet()) {
                for (Iterator<AdapterEntry> it = group.getValue().iterator(); it.hasNext(); ) {
                    ViewGroup container = it.next().getContainer();
                    // Example: registering container C in group 5 twice leaves one entry for C in
                    // group 5, while an entry for C in group 7 is kept.
                    if (container == null || (container.getContext() instanceof Activity
                            && ((Activity) container.getContext()).isDestroyed())
                            || (container == viewParent && group.getKey() == adapterGroup)) {
                        it.remove();
                    }
                }
            }
            // Appended after the sweep, so the new entry itself is never pruned.
            adapterGroups.get(adapterGroup).add(new AdapterEntry(viewParent, adapter));
        } catch (Exception e) {
            // Ignore
        }
    }

    public static void updateDownloadBoxes(int adapterGroup) {
        try {
            // An id never registered sends nothing.
            if(adapterGroups.containsKey(adapterGroup)) {
                Message message = new Message();
                // Switch the matching download boxes to the "installing" state on the main thread
                message.obj = (new TaskHandler.Task() {
                    private int index;
                        public TaskHandler.Task setIndex(int i) {
                            index = i;
                            return this;
                        }
                    @Override
                    public void exec() {
                        // The list is read when the task runs on the main thread, not when it is
                        // posted, so entries registered in between are included.
                        for (AdapterEntry entry : adapterGroups.get(index)) {
                            BaseAdapter adapter = entry.getAdapter();
                            View viewParent = entry.getContainer();
                            // Example: group 3 looks for the view tagged "DownloadBox3";
                            // findViewWithTag returns only the first match inside the container.
                            Object tag = "DownloadBox" + index;
                            View view = viewParent.findViewWithTag(tag);
                            if(adapter != null
                                    && viewParent != null
                                    && view != null)
                            {
                                // Hides the download button and progress bar and shows the install
                                // and installing views.
                                view.findViewById(R.id.download_btn_xiazai).setVisibility(View.GONE);
                                view.findViewById(R.id.download_btn_anzhuang).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.downloading_progress).setVisibility(View.GONE);
                                view.findViewById(R.id.download_btn_anzhuangzhong).setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }).setIndex(adapterGroup);
                uiHandler.sendMessage(message);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    public static class AdapterEntry {
        private final ViewGroup container;
        /**
         * Stored as BaseAdapter although the constructor accepts only an ArrayAdapter.
         */
        private final BaseAdapter adapter;

        public AdapterEntry(ViewGroup container, ArrayAdapter adapter) {
            this.container = container;
            this.adapter = adapter;
        }

        public ViewGroup getContainer() {
            return container;
        }

        public BaseAdapter getAdapter() {
            return adapter;
        }
    }

    static {
        // Created when the class loads, so registerAdapter works before initHandler.
        adapterGroups = new HashMap<Integer, List<AdapterEntry>>();
    }

    /**
     * Each call replaces the handler; tasks already sent go to the handler they were sent to.
     */
    public static synchronized void initHandler() {
        uiHandler = new TaskHandler(Looper.getMainLooper());
    }
}
