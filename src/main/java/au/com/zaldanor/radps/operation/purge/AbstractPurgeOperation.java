package au.com.zaldanor.radps.operation.purge;

import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;

/**
 * Base for purges that report OperationProgress and the bytes they freed.
 */
public abstract class AbstractPurgeOperation extends Operation<OperationProgress> {

  protected AbstractPurgeOperation(boolean isStateChanging) {
    super(isStateChanging);
    // Every purge can be cancelled; subclasses call checkForInterruption between steps to honour
    // this.
    _isCancelable = true;
  }

  /**
   * Returns the {@link Purgeable} purged during this {@link Operation}.
   * 
   * @return A {@link Purgeable}.
   */
  abstract Purgeable getPurgeable();

  /**
   * Returns the number of bytes purged by this {@link Operation}.
   * 
   * @return The number of bytes purged.
   */
  abstract long getBytesPurged();
}
