/*
 * Records a given last-accessed time on one Purgeable and stores it, as an operation with no
 * progress value.
 */
package au.com.zaldanor.radps.operation.purge;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.operation.Operation;

public class UpdateAccessedTimeOperation extends Operation<Void> {

  private final Purgeable _purgeable;
  private final long _lastAccessedTime;

  public UpdateAccessedTimeOperation(Purgeable purgeable, long lastAccessedTime) {
    super(true);
    _purgeable = purgeable;
    _lastAccessedTime = lastAccessedTime;
  }

  @Override
  public void doWork() throws Throwable {
    DpsLog.d(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s",
        _purgeable.getClass().getSimpleName(), _lastAccessedTime, _purgeable.getId());

    // The time is written exactly as passed to the constructor, with no comparison against the
    // stored value, so an older time replaces a newer one; persist then stores the change.
    _purgeable.setLastAccessedTime(_key, _lastAccessedTime);
    _purgeable.persist();
  }

  @Override
  public String getThreadDescription() {
    return _purgeable.getId();
  }
}
