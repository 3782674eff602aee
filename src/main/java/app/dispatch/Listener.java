/*
 * Declares a callback that receives each finished Task.
 */
package app.dispatch;

import com.google.android.gms.tasks.Task;

// play-services-tasks' internal outcome listener (package-private there): told of each finished task.
interface Listener {

    void onResult(Task result);
}
