/*
 * Schedules file downloads through one process-wide singleton and turns per-file events into
 * per-source (tag) callbacks. enqueueTask groups tasks by task id, gives the first task of each id
 * a DownloadWorker on the priority executor while fewer than maxConcurrent workers run, and queues
 * it otherwise; removeTask frees that slot and starts the oldest queued task. The manager is
 * handed to each worker as its listener, and onProgressChanged and onStateChanged copy the data to
 * every task in the group and post one message per member to ProgressHandler on its own thread.
 * ProgressHandler counts and sums these per tag and, once the whole source has progressed, paused,
 * been cancelled, completed or failed, posts to ListenerHandler, which calls the registered
 * listeners on the main thread. init must run before getInstance, and initHandlers before any
 * download reports.
 */
package com.netease.ai.aifiledownloaderutils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.ai.aifiledownloaderutils.concurrency.Executors;
import com.netease.ai.aifiledownloaderutils.concurrency.PriorityExecutorService;
import com.netease.insightar.base.util.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;

enum FileDownloadManager implements DownloadTaskListener {
    INSTANCE;

    //最大并发任务数
    private int maxConcurrent = Runtime.getRuntime().availableProcessors() + 1;

    private static String TAG = FileDownloadManager.class.getSimpleName();

    /**
     * Set only by init; getInstance throws until then, and every database call below goes through
     * it.
     */
    private static Context appContext;
    //任务优先级Executor，默认线程数为CPU核心数+1
    private PriorityExecutorService executor = Executors.newPriorityFixedThreadPool(maxConcurrent);

    //任务队列
    private List<DownloadTask> pendingTasks = new LinkedList<>();

    //执行中的任务
    private SparseArray<DownloadWorker> runningWorkers = new SparseArray<>();

    //<taksid, set<DownloadTask>>,sahre相同的task会被放在同一个set中，用id作为key，以便于快速进行同类task的更新
    private SparseArray<Set<DownloadTask>> taskGroups = new SparseArray<>();

    //<<source, flag>,在暂停、取消及失败时用来标记整个source是否已停止
    private Map<String, Boolean> pausedFlags = new ConcurrentHashMap<>();
    /**
     * Both handlers stay null until initHandlers runs.
     */
    private ListenerHandler listenerHandler;
    private ProgressHandler progressHandler;
    //progress<source,List<progress>>
    private Map<String, CopyOnWriteArrayList<ProgressInfo>> progressInfos = new ConcurrentHashMap<>();

    //listeners<source,List<listener>>
    private Map<String,CopyOnWriteArrayList<AiFileDownloadListener>> listeners=new ConcurrentHashMap<>();
    /**
     * Bundle keys shared by the manager and both handlers.
     */
    public static final String KEY_TASK_TAG ="download_task_tag";
    public static final String KEY_TASK_ID ="download_task_id";
    public static final String KEY_FAILED_MSG="download_task_failed_msg";
    public static final String KEY_FAILED_CODE="download_task_failed_code";
    public static final String KEY_PROGRESS_INFO="task_progress_info";

    public static void init(Context context,String downloadPath){
        // Only the application context is kept, so the static field does not hold an Activity
        // alive.
        appContext=context.getApplicationContext();
        DownloadTask.initDefaultDownloadPath(downloadPath);

    }
    public static void setDebugEnabled(boolean debugEnabled){
        //根据选择来控制日志输出
        LogUtil.setDebugEnabled(debugEnabled);
    }
    /**
     * Drops every trace of an id: its pending entries, its worker and its group. Called under the
     * manager's lock by the synchronized callers.
     */
    private synchronized void removeTask(int taskId) {
        if (pendingTasks != null) {
            // Removes every pending entry with this id; only a group's first task is ever queued,
            // so normally one at most.
            Iterator iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = (DownloadTask) iterator.next();
                if (task.getDownloadTaskData().getTaskId() == taskId) {
                    iterator.remove();
                }
            }
        }
        // A slot opens only when a running worker is removed. The head of pendingTasks then gets a
        // worker, is submitted with its own priority and leaves the queue. Removing an id that was
        // only pending starts nothing.
        if (runningWorkers.get(taskId,null) != null) {
            runningWorkers.remove(taskId);
            if(!pendingTasks.isEmpty()){
                DownloadWorker worker=new DownloadWorker(appContext,pendingTasks.get(0),this);
                runningWorkers.put(pendingTasks.get(0).getDownloadTaskData().getTaskId(),worker);
                executor.submit(worker,pendingTasks.get(0).getDownloadTaskData().getPriority());
                pendingTasks.remove(0);
            }
        }
        // Once the group is gone, the next enqueue of this id starts a new group and a new worker.
        if(taskGroups.get(taskId,null)!=null){
            taskGroups.remove(taskId);
        }
    }
    public static void setLogLevel(int level) {
        //设置下载器log级别
        LogUtil.setLogLevel(level);
    }

    public static FileDownloadManager getInstance() {
        // Thrown when init has not run, since the database and workers need appContext.
        if (appContext == null) {
            throw new IllegalArgumentException("must onViewCreated and set application context first!");
        }
        return INSTANCE;
    }

    public void release() {
        // Closes the shared database helper; any exception is printed and not rethrown.
        try {
            DownloadDatabaseHelper.getInstance(appContext).close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onTrimMemory(int level) {
    }

    /**
     * 同id的任务归入同一组，组内首个任务在并发数未满时直接执行，否则加入等待队列
     */

    synchronized void enqueueTask(DownloadTask task) {
        // Example with maxConcurrent 5: task A of id 7 creates group {A}; with 3 workers running
        // it starts at once. Task B of id 7 then joins {A, B} and returns, and later receives the
        // events of A's worker through onProgressChanged and onStateChanged.
        int taskId=task.getDownloadTaskData().getTaskId();
        if(taskGroups.get(taskId,null)==null){
            Set<DownloadTask> tasks=new HashSet<>();
            tasks.add(task);
            taskGroups.put(taskId,tasks);
        }else{
            taskGroups.get(taskId).add(task);
            return;
        }
        // Only a group's first task reaches this check.
        if (runningWorkers.size() < maxConcurrent) {
            DownloadWorker newWorker = new DownloadWorker(appContext, task, this);
            runningWorkers.put(taskId, newWorker);
            executor.submit(newWorker, task.getDownloadTaskData().getPriority());
            return;
        }
        // All slots are busy; later members of this id are never queued, they only join the group.
        pendingTasks.add(task);
    }


    /**
     * 同步删除资源
     */
    public void removeTasksByTag(String source) {
        //删除数据库中信息

        DownloadDatabaseHelper.getInstance(appContext).deleteTasksBySource(source);
        // Drops only this source's tasks from the groups; a group left empty is removed.
        synchronized (this) {
            // Walks from the end because removeAt shifts later indices. Running workers and
            // pending entries are left as they are; only the group sets change.
            for (int i = taskGroups.size() - 1; i >= 0; i--) {
                Iterator<DownloadTask> iterator = taskGroups.valueAt(i).iterator();
                while (iterator.hasNext()) {
                    // TextUtils.equals treats two nulls as equal and a single null as different.
                    if (TextUtils.equals(source, iterator.next().getDownloadTaskData().getTaskTag())) {
                        iterator.remove();
                    }
                }
                if (taskGroups.valueAt(i).isEmpty()) {
                    taskGroups.removeAt(i);
                }
            }
        }
    }

    /**
     * 同步添加监听器
     */
    public  void addListener(String source,  AiFileDownloadListener listener) {
        // An empty or null source, or a null listener, is ignored.
        if(TextUtils.isEmpty(source)||listener==null){
            return;
        }
        CopyOnWriteArrayList<AiFileDownloadListener> taskListeners = listeners.get(source);
        if(taskListeners==null){
            taskListeners=new CopyOnWriteArrayList<>();
        }
        // A listener already registered for the source is not added again, so it receives each
        // callback once.
        if(!taskListeners.contains(listener)){
            taskListeners.add(listener);
        }
        listeners.put(source,taskListeners);

    }

    /**
     * The query runs on the executor at priority 5, so the callback runs on a pool thread, not on
     * the caller's. With no unfinished rows the callback still gets an empty list, never null.
     */
    public void queryRemainTasks(final String source, final OnGetRemainTaskListener callback){
        final List<DownloadTask.TaskRecord> result=new ArrayList<>();
        final PriorityBlockingQueue<Runnable> priorityBlockingQueue=new PriorityBlockingQueue<>();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask.TaskRecord> list= DownloadDatabaseHelper.getInstance(appContext).queryUnfinishedTasks(source);
                if(list!=null&&!list.isEmpty()){
                    result.addAll(list);
                }
                if(callback!=null){
                    callback.getRemainTask(result);
                }
            }
        },5);
    }

    public interface OnGetRemainTaskListener{
        void getRemainTask(List<DownloadTask.TaskRecord> remianTasks);
    }

    /**
     * 同步清理掉过期任务
     */
    public void removeStaleTasks(String source, String currentDownloadPath, String fileName) {
        // Keeps only the row whose id TaskIds builds from the given path and file name and deletes
        // every other row of the source. Example: rows 11 and 12, the pair yields 12, so row 11 is
        // deleted. Nothing happens when the source has no rows.
        List<DownloadTask.TaskRecord> removeTasks = DownloadDatabaseHelper.getInstance(appContext).queryTasksBySource(source);
        List<Integer> compareList = new ArrayList<>();
        if (removeTasks != null && removeTasks.size() > 0) {
            compareList.add(TaskIds.generateTaskId(currentDownloadPath,fileName));
            if (compareList.size() > 0) {
                for (DownloadTask.TaskRecord staleTaskRecord : removeTasks) {
                    if (!compareList.contains(staleTaskRecord.getTaskId())) {
                        DownloadDatabaseHelper.getInstance(appContext).deleteTask(staleTaskRecord.getTaskId(), source);
                    }
                }
            }

        }
    }
    /**
     * 同步清理掉过期任务
     */
    public void removeStaleTasks(String source, List<String> downloadPaths,List<String> fileNames) {
        // Builds the kept ids from paired lists, reading index i from both, so fileNames must be
        // at least as long as downloadPaths.
        List<DownloadTask.TaskRecord> removeTasks = DownloadDatabaseHelper.getInstance(appContext).queryTasksBySource(source);
        List<Integer> compareList = new ArrayList<>();
        if (removeTasks != null && removeTasks.size() > 0) {
            for(int i=0;i<downloadPaths.size();i++) {
                compareList.add(TaskIds.generateTaskId(downloadPaths.get(i), fileNames.get(i)));
            }
            // With an empty downloadPaths no id is kept, and this check then skips deletion
            // entirely, so all rows survive.
            if (compareList.size() > 0) {
                for (DownloadTask.TaskRecord staleTaskRecord : removeTasks) {
                    if (!compareList.contains(staleTaskRecord.getTaskId())) {
                        DownloadDatabaseHelper.getInstance(appContext).deleteTask(staleTaskRecord.getTaskId(), source);
                    }
                }
            }

        }
    }

    synchronized void cancelTask(final DownloadTask task) {
        // Marks the source stopped only when startTask has registered the tag; an unknown tag gets
        // no entry.
        if (pausedFlags.containsKey(task.getDownloadTaskData().getTaskTag())) {
            pausedFlags.put(task.getDownloadTaskData().getTaskTag(), true);
        }
        final int taskId = task.getDownloadTaskData().getTaskId();
        // No running worker means the task is pending or has no group. The manager then sets state
        // 3 itself, tells each listener, drops the id and deletes the partial file and row in the
        // background.
        if (runningWorkers.get(taskId,null) == null) {
            if(taskGroups.get(taskId,null)!=null){
                // The cancelling task joins the group so it is told too, even if it had not been
                // enqueued.
                taskGroups.get(taskId).add(task);
                for(DownloadTask t:taskGroups.get(taskId)){
                    //3: 已取消
                    t.getDownloadTaskData().setState(3);
                    StateChangeListener listener = t.getStateChangeListener();
                    if (listener != null) {
                        listener.onStateChanged(t, t.getDownloadTaskData().getState());
                    }
                }
            }else {
                task.getDownloadTaskData().setState(3);
                StateChangeListener listener = task.getStateChangeListener();
                if (listener != null) {
                    listener.onStateChanged(task, task.getDownloadTaskData().getState());
                }
            }
            // Called after the loop so the group still exists while its members are notified; a
            // pending group's removal cannot start another task, since it held no slot.
            removeTask(taskId);
            // Runs on the executor at the task's priority, off the caller's thread. A directory at
            // that path is left alone, and an empty file name skips the file step but the row is
            // still deleted.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    String path = task.getDownloadTaskData().getDownloadPath();
                    String fileName = task.getDownloadTaskData().getFileName();
                    if(!TextUtils.isEmpty(fileName)) {
                        File file = new File(path, fileName);
                        if (!file.isDirectory() && file.exists()) {
                            file.delete();
                        }
                    }
                    DownloadDatabaseHelper.getInstance(appContext).deleteTask(taskId,task.getDownloadTaskData().getTaskTag());
                }
            }, task.getDownloadTaskData().getPriority());
        }else {
            // With a worker running, the cancel is only requested. If the worker then reports
            // state 3, onStateChanged notifies every group member and calls removeTask.
            if(taskGroups.get(taskId,null)!=null){
                taskGroups.get(taskId).add(task);
            }
            DownloadWorker worker=runningWorkers.get(taskId,null);
            if(worker!=null) {
                worker.cancel();
            }
        }
    }

    /**
     * Reports the cancel of a source whose tasks were all stopped already, so no worker reports it.
     */
    void notifyCancelled(String source) {
        // what 3 selects ListenerHandler's cancel case; listenerHandler must already exist, so
        // initHandlers has to have run.
        Message message = listenerHandler.obtainMessage(3);
        Bundle data = new Bundle();
        data.putString(KEY_TASK_TAG, source);
        message.setData(data);
        listenerHandler.sendMessage(message);
    }

    /**
     * Must run before any download reports, because onProgressChanged and onStateChanged use
     * progressHandler without a null check. Listener callbacks go to the main looper; aggregation
     * runs on a thread named after the first taskTag. Later calls reuse that thread and replace both
     * handlers.
     */
    public void initHandlers(String taskTag) {
        Looper looper;
        if (progressHandler != null) {
            looper = progressHandler.getLooper();
        } else {
            // The second argument is a Process thread priority; 10 is the background level.
            HandlerThread handlerThread = new HandlerThread(taskTag, 10);
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
        // New handler objects start with empty pause and cancel counts and completed flags, so a
        // second call drops those kept by the previous ones.
        listenerHandler = new ListenerHandler(this, Looper.getMainLooper());
        progressHandler = new ProgressHandler(this, looper);
    }

    public boolean isDatabaseOpen(){
        return DownloadDatabaseHelper.getInstance(appContext).isAvailable();
    }

    public boolean removeListener(String source, AiFileDownloadListener listener){
        // Returns true only when the listener was registered for this source.
        if(TextUtils.isEmpty(source)||listener==null){
            return false;
        }
        List<AiFileDownloadListener> taskListeners = listeners.get(source);
        if (taskListeners != null) {
            return taskListeners.remove(listener);
        }else{
            // A source with no listener list has its collected progress dropped instead.
            if(progressInfos!=null){
                progressInfos.remove(source);
            }
        }
        return false;
    }
    synchronized void pauseTask(final DownloadTask task) {
        // Same flag rule as cancelTask.
        if (pausedFlags.containsKey(task.getDownloadTaskData().getTaskTag())) {
            pausedFlags.put(task.getDownloadTaskData().getTaskTag(), true);
        }
        int taskId = task.getDownloadTaskData().getTaskId();
        // Same split as cancelTask but with state 2, and the partial file and database row are
        // kept, so loadTaskData can later read the stored row.
        if (runningWorkers.get(taskId,null) == null) {
            if(taskGroups.get(taskId,null)!=null){
                taskGroups.get(taskId).add(task);
                for(DownloadTask t:taskGroups.get(taskId)){
                    //2: 已暂停
                    t.getDownloadTaskData().setState(2);
                    StateChangeListener listener = t.getStateChangeListener();
                    if (listener != null) {
                        listener.onStateChanged(t, t.getDownloadTaskData().getState());
                    }
                }
            }else {
                task.getDownloadTaskData().setState(2);
                StateChangeListener listener = task.getStateChangeListener();
                if (listener != null) {
                    listener.onStateChanged(task, task.getDownloadTaskData().getState());
                }
            }
            // Frees the id so the next start of the same id makes a new group.
            removeTask(taskId);
        } else{
            // With a worker running, only a pause request is sent; the group and the slot are
            // released when the worker reports state 2 through onStateChanged.
            if(taskGroups.get(taskId,null)!=null){
                taskGroups.get(taskId).add(task);
            }
            DownloadWorker worker=runningWorkers.get(taskId,null);
            if (worker!=null){
                worker.pause();
            }
        }
    }




    /**
     * Clears the source's pause flag before queueing, so aggregate progress is reported again
     * after a pause or failure, and its completed flag, so this run's completion is reported too.
     */
    void startTask(DownloadTask task) {
        pausedFlags.put(task.getDownloadTaskData().getTaskTag(), false);
        // Uses listenerHandler directly, so initHandlers must run before any task is started.
        listenerHandler.completedFlags.put(task.getDownloadTaskData().getTaskTag(), false);
        enqueueTask(task);
    }


    synchronized void loadTaskData(final DownloadTask task) {
        // Reads the stored row on the executor and copies it into the task's data; with no row the
        // task keeps its values. The copy happens later on a pool thread, so the caller sees it
        // only after this runnable has run.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                DownloadTask.TaskRecord data = DownloadDatabaseHelper.getInstance(appContext).queryTask(task.getDownloadTaskData().getTaskId(), task.getDownloadTaskData().getTaskTag());

                if (data != null) {
                    task.getDownloadTaskData().copyFrom(data);
                }
            }
        }, task.getDownloadTaskData().getPriority());
    }

    @Override
    public synchronized void onProgressChanged(DownloadTask task, ProgressInfo info) {
        // Looks up the group by the reporter's id; once removeTask has dropped it, the event is
        // ignored.
        Set<DownloadTask> tasks=taskGroups.get(task.getDownloadTaskData().getTaskId());
        if(tasks!=null) {
            for(DownloadTask t:tasks) {
                // Every member takes the reporter's data, so all tasks of one id show the same
                // values.
                t.getDownloadTaskData().copyFrom(task.getDownloadTaskData());
                StateChangeListener listener = t.getStateChangeListener();
                if (listener != null) {
                    listener.onProgressChanged(t, info);
                }
                //handle tracking message
                Message message = progressHandler.obtainMessage(1, 1, (int) (info.getPercent() * 100));
                Bundle data = new Bundle();
                data.putString(KEY_TASK_TAG, t.getDownloadTaskData().getTaskTag());
                data.putInt(KEY_TASK_ID, t.getDownloadTaskData().getTaskId());
                data.putParcelable(KEY_PROGRESS_INFO, info);
                message.setData(data);
                progressHandler.sendMessage(message);
            }
        }
    }

    @Override
    public synchronized void onStateChanged(DownloadTask task, int state) {
        Set<DownloadTask> tasks=taskGroups.get(task.getDownloadTaskData().getTaskId());
        if(tasks!=null) {
            for(DownloadTask t:tasks) {
                t.getDownloadTaskData().copyFrom(task.getDownloadTaskData());
                StateChangeListener listener = t.getStateChangeListener();
                if (listener != null) {
                    listener.onStateChanged(t, state);
                }
                // arg1 carries the state, so ProgressHandler's inner switch uses the same codes: 1
                // progress, 2 paused, 3 cancelled, 4 completed, 5 failed.
                Message message = progressHandler.obtainMessage(1);
                message.arg1 = state;
                Bundle data = new Bundle();
                data.putString(KEY_TASK_TAG, t.getDownloadTaskData().getTaskTag());
                data.putInt(KEY_TASK_ID, t.getDownloadTaskData().getTaskId());
                data.putInt(KEY_FAILED_CODE, t.getDownloadTaskData().getFailedCode());
                data.putString(KEY_FAILED_MSG, t.getDownloadTaskData().getFailedMsg());
                message.setData(data);
                progressHandler.sendMessage(message);
            }
        }
        //5: 失败, 2: 暂停, 3: 取消, 4: 完成
        if (state == 5||state==2||state==3||state==4) {
            // Runs after the loop so the group is still found above. Freeing the slot may start
            // the head of pendingTasks.
            removeTask(task.getDownloadTaskData().getTaskId());
        }
    }


    /**
     * Runs on its own thread. It merges per-file events into per-source events before passing them
     * to ListenerHandler. Cancel and pause counts are both kept per source.
     */
    private static class ProgressHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep the manager alive.
         */
        private WeakReference<FileDownloadManager> managerRef;
        /**
         * These three are scratch values, reset for each aggregation.
         */
        private float averagePercent=0;
        /**
         * Count, per tag, of paused events since the last full pause of the source.
         */
        private Map<String, Integer> pausedCounts = new ConcurrentHashMap<>();
        private Map<String, Integer> cancelCounts = new ConcurrentHashMap<>();
        private long totalSize=0;
        private long transferredSize=0;
        ProgressHandler(FileDownloadManager fileDownloadManager, Looper looper){
            super(looper);
            managerRef=new WeakReference<>(fileDownloadManager);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileDownloadManager manager=managerRef.get();
            if(manager==null){
                return;
            }
            // Without a ListenerHandler there is nowhere to send results, so the event is dropped.
            if(manager.listenerHandler==null){
                return;
            }
                switch (msg.what) {

                    case 1:
                        String taskTag = msg.getData().getString(KEY_TASK_TAG);
                        //子任务更新进度
                        ProgressInfo progressInfo=msg.getData().getParcelable(KEY_PROGRESS_INFO);
                        // Only progress events carry a ProgressInfo; state events skip this.
                        if(progressInfo!=null) {
                            CopyOnWriteArrayList<ProgressInfo> list = manager.progressInfos.get(taskTag);
                            if(list==null){
                                list=new CopyOnWriteArrayList<ProgressInfo>();
                            }
                            if(!list.contains(progressInfo)){
                                list.add(progressInfo);
                            }
                            manager.progressInfos.put(taskTag,list);
                        }
                        // Seeded with 0 on any event so that the paused case can unbox the count
                        // without a null check.
                        if(!pausedCounts.containsKey(taskTag)){
                            pausedCounts.put(taskTag, 0);
                        }
                        switch (msg.arg1) {
                            case 1: //handle progress
                                // Number of rows the database holds for the source, used as the
                                // number of files.
                                int taskSize = DownloadDatabaseHelper.getInstance(appContext).countTasksBySource(taskTag);

                                if(manager.progressInfos.get(taskTag)==null){
                                    return;
                                }
                                int completedSize = DownloadDatabaseHelper.getInstance(appContext).countTasksByStateAndSource(taskTag, 4);
                                // pausedFlags.get is unboxed, so the tag needs an entry, which
                                // startTask creates. A true flag (paused, cancelled or failed)
                                // holds the report back.
                                if(manager.progressInfos!=null&&manager.pausedFlags!=null&&!manager.pausedFlags.get(taskTag)) {
                                    // Sends only once every file of the source has reported at
                                    // least once. Example: 3 rows but infos from 2 files, so
                                    // nothing is sent yet.
                                    if (manager.progressInfos.get(taskTag) != null && taskSize == manager.progressInfos.get(taskTag).size()) {

                                        totalSize=0;
                                        transferredSize=0;
                                        for(int i=0;i<manager.progressInfos.get(taskTag).size();i++){
                                            ProgressInfo info = manager.progressInfos.get(taskTag).get(i);
                                            totalSize += info.getTotalSize();
                                            transferredSize += info.getTransferredSize();
                                        }
                                        // Weighted by bytes, not a mean of per-file percentages:
                                        // files of 100 and 300 bytes with 50 and 300 transferred
                                        // give 350/400 = 0.875, sent as 87. A zero total gives 0.
                                        averagePercent=totalSize>0?(float)transferredSize/(float)totalSize:0;
                                        Message msg2 = manager.listenerHandler.obtainMessage(1);
                                        msg2.arg1 = (int) (averagePercent * 100);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(KEY_TASK_TAG, taskTag);
                                        msg2.setData(bundle);
                                        manager.listenerHandler.sendMessage(msg2);
                                    }
                                }
                                break;
                            case 2: //handle paused
                                // Each paused event adds one. When the count reaches the source's
                                // row count, one paused callback goes out, and the count and
                                // collected infos are reset, so after a resume every file must
                                // report again before aggregate progress is sent.
                                int count = pausedCounts.get(taskTag);
                                pausedCounts.put(taskTag, count + 1);
                                if (DownloadDatabaseHelper.getInstance(appContext).countTasksBySource(taskTag) == pausedCounts.get(taskTag)) {
                                    Message msg2 = manager.listenerHandler.obtainMessage(2);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(KEY_TASK_TAG, taskTag);
                                    msg2.setData(bundle);
                                    manager.listenerHandler.sendMessage(msg2);
                                    pausedCounts.remove(taskTag);
                                    if (manager.progressInfos.get(taskTag) != null) {
                                        manager.progressInfos.get(taskTag).clear();
                                    }
                                }
                                break;
                            case 3: //handle cancel
                                // A missing entry counts as 0.
                                Integer cancelled = cancelCounts.get(taskTag);
                                int cancelCount = (cancelled == null ? 0 : cancelled) + 1;
                                cancelCounts.put(taskTag, cancelCount);
                                // The source's database row count is read here, but cancelTask
                                // deletes rows for tasks that are not running, so the target can
                                // shrink while the count grows; reaching it is enough.
                                if (DownloadDatabaseHelper.getInstance(appContext).countTasksBySource(taskTag) <= cancelCount) {
                                    // Posts the single cancel callback; the count and infos are
                                    // dropped so a new run starts clean.
                                    manager.notifyCancelled(taskTag);
                                    cancelCounts.remove(taskTag);
                                    manager.progressInfos.remove(taskTag);
                                }
                                break;
                            case 4: //handle complete
                                // Completed is sent only when every row of the source is in state
                                // 4. Example: 3 rows with 2 done sends nothing; the third
                                // completion sends it.
                                taskSize = DownloadDatabaseHelper.getInstance(appContext).countTasksBySource(taskTag);
                                completedSize = DownloadDatabaseHelper.getInstance(appContext).countTasksByStateAndSource(taskTag, 4);
                                if(taskSize==completedSize){
                                    Message msg2 = manager.listenerHandler.obtainMessage(4);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(KEY_TASK_TAG, taskTag);
                                    msg2.setData(bundle);
                                    manager.listenerHandler.sendMessage(msg2);
                                    manager.progressInfos.remove(taskTag);
                                }
                                break;
                            case 5://handle failed
                                // Unlike pause and cancel, each failing file is reported at once;
                                // the flag also stops aggregate progress from the source's other
                                // files.
                                if (manager.pausedFlags.containsKey(taskTag)) {
                                    manager.pausedFlags.put(taskTag, true);
                                }
                                Message msg2 = manager.listenerHandler.obtainMessage(5);
                                Bundle bundle = new Bundle();
                                bundle.putString(KEY_TASK_TAG, taskTag);
                                bundle.putInt(KEY_FAILED_CODE, msg.getData().getInt(KEY_FAILED_CODE));
                                bundle.putString(KEY_FAILED_MSG, msg.getData().getString(KEY_FAILED_MSG));
                                msg2.setData(bundle);
                                manager.listenerHandler.sendMessage(msg2);
                                manager.progressInfos.remove(taskTag);
                                break;
                        }
                        break;
                }
        }
    }

    /**
     * Runs on the main looper and turns each message into calls on every listener registered for
     * the tag. A tag with no listeners drops the message, and its completed flag is not touched.
     */
    private static class ListenerHandler extends Handler {
        /**
         * Per tag, true once completed has been delivered in the current run; startTask sets it
         * false and the first message for a tag creates it.
         */
        private Map<String,Boolean> completedFlags=new ConcurrentHashMap<>();
        private WeakReference<FileDownloadManager> managerRef;

        ListenerHandler(FileDownloadManager manager, Looper looper){
            super(looper);
            managerRef=new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileDownloadManager manager=managerRef.get();
            if(manager==null){
                return;
            }
            String taskTag = msg.getData().getString(KEY_TASK_TAG);
            // Only failure messages carry these; for others getString gives null and getInt gives
            // 0.
            String message = msg.getData().getString(KEY_FAILED_MSG);
            int errorCode = msg.getData().getInt(KEY_FAILED_CODE);
            CopyOnWriteArrayList<AiFileDownloadListener> list = manager.listeners.get(taskTag);
            if (list != null && list.size() > 0) {
                if(!completedFlags.containsKey(taskTag)){
                    completedFlags.put(taskTag,false);
                }
                switch (msg.what) {
                    case 1://progress
                        // The list is a CopyOnWriteArrayList, so a listener may add or remove
                        // listeners during its callback without breaking this loop.
                        for (AiFileDownloadListener listener : list) {
                            listener.progress(taskTag, msg.arg1);
                        }
                        break;
                    case 2://paused
                        for (AiFileDownloadListener listener : list) {
                            listener.paused(taskTag);
                        }
                        break;
                    case 3://cancel
                        for (AiFileDownloadListener listener : list) {
                            listener.cancel(taskTag);
                        }
                        break;
                    case 4://completed
                        // Completed is sent at most once per run of a source; startTask resets
                        // the flag when the source is downloaded again.
                        if(!completedFlags.get(taskTag)){
                            for (AiFileDownloadListener listener : list) {
                                listener.completed(taskTag);
                            }
                            completedFlags.put(taskTag,true);
                        }
                        break;
                    case 5://failed
                        for (AiFileDownloadListener listener : list) {
                            // Code and message come from the worker's task data, passed through
                            // ProgressHandler's failed case.
                            listener.error(taskTag, errorCode, message);
                        }
                        break;
                }
            }
        }
    }

}
