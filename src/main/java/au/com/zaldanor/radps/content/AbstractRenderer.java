/*
 * Base class for renderers that produce a RefCountedBitmap; subclasses supply the drawing in
 * render. renderAsync wraps render in a task, hands it to the supplied prioritized scheduler at
 * the current load priority, and keeps it so that overlapping calls share one task until it
 * succeeds, fails or is cancelled. setLoadPriority must be called before the first renderAsync,
 * and later changes reschedule a pending task. The sizing, viewport, scaling and justification
 * methods are empty defaults. Synchronized methods guard the task and priority fields.
 */
package au.com.zaldanor.radps.content;

import android.graphics.Rect;

import au.com.zaldanor.radps.articlemodel.Dimension;
import au.com.zaldanor.radps.articlemodel.HorizontalJustification;
import au.com.zaldanor.radps.articlemodel.ScalingBehavior;
import au.com.zaldanor.radps.articlemodel.VerticalJustification;
import au.com.zaldanor.radps.image.RefCountedBitmap;
import au.com.zaldanor.radps.utils.concurrent.PrioritizedTaskScheduler;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class AbstractRenderer
{
  /**
   * The same task may be passed to schedule more than once, once for each priority change while it
   * is pending.
   */
  private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _taskScheduler;
  private LoadPriority _loadPriority = null;
  /**
   * Non-null while a render is queued or running; it is cleared on success, failure or cancel.
   */
  private ListenableFutureTask<RefCountedBitmap> _renderTask = null;

  public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler)
  {
    _taskScheduler = taskScheduler;
  }

  public abstract RefCountedBitmap render() throws InterruptedException,
                                                   ExecutionException,
                                                   OutOfMemoryError;

  public synchronized ListenableFuture<RefCountedBitmap> renderAsync(final
                                                                     FutureCallback<RefCountedBitmap>
                                                                         callback)
  {
    if(_loadPriority == null)
      throw new IllegalStateException("A LoadPriority was never set for this Renderer!");

    final ListenableFutureTask<RefCountedBitmap> task;
    if(_renderTask != null)
    {
      // A caller overlapping with a pending render shares its task, and its callback is attached
      // below as the first caller's is.
      task = _renderTask;
    }
    else
    {
      task = ListenableFutureTask.create(new Callable<RefCountedBitmap>()
      {
        @Override
        public RefCountedBitmap call() throws Exception
        {
          return render();
        }
      });

      // Clearing on either outcome lets the next renderAsync start a fresh render instead of
      // returning a finished future. Guava reports a cancelled task through onFailure, so
      // cancellation clears it too.
      Futures.addCallback(task, new FutureCallback<RefCountedBitmap>()
      {
        @Override
        public void onFailure(Throwable throwable)
        {
          clearRenderTask();
        }

        @Override
        public void onSuccess(RefCountedBitmap refCountedBitmap)
        {
          clearRenderTask();
        }
      });
      // Scheduling and storing both happen under this object's lock, so a concurrent renderAsync
      // cannot create a second task.
      _taskScheduler.schedule(task, _loadPriority);
      _renderTask = task;
    }
    // A null callback is allowed; the caller can still read the returned future.
    if(callback != null)
      Futures.addCallback(task, callback);

    return task;
  }
  
  public boolean isViewportScalable(){
    // By default a renderer is not viewport-scalable and has no viewport.
    return false;
  }
  public void setScalingFactor(float anchorScalingFactor, float scalingFactor ){
    
  }
  
  public void setViewport(Rect viewport){
    
  }
  public Rect getViewport(){
    return null;
  }
  
  public void setContentDeclaredSize(Dimension dimension){
    
  }
  
  public void setScalingBehavior(ScalingBehavior scalingBehavior){
    
  }

  public void unload()
  {

  }

  public void setWindowSize(Dimension dimension)
  {

  }

  public void setHorizontalJustification(HorizontalJustification horizontalJustification)
  {

  }

  public void setVerticalJustification(VerticalJustification verticalJustification)
  {

  }

  public synchronized void setLoadPriority(LoadPriority loadPriority)
  {
    // Setting the same priority again does nothing. A new priority resubmits the pending task;
    // what that does to a task already queued is up to the scheduler.
    if(loadPriority != _loadPriority)
    {
      if(_renderTask != null)
        _taskScheduler.schedule(_renderTask, loadPriority);
      _loadPriority = loadPriority;
    }
  }

  public synchronized void cancel()
  {
    // cancel(true) may interrupt a running render. The field is cleared at once so that the next
    // renderAsync can start a new task before the cancellation callback runs.
    if(_renderTask != null)
      _renderTask.cancel(true);
    _renderTask = null;
  }

  /**
   * Synchronized because it is called from the task's completion callback on whatever thread
   * finishes the render.
   */
  private synchronized void clearRenderTask()
  {
    _renderTask = null;
  }
}
