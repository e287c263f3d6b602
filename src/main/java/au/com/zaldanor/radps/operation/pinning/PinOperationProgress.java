package au.com.zaldanor.radps.operation.pinning;

import au.com.zaldanor.radps.operation.OperationProgress;

/**
 * Progress of pinning a collection's articles: the number of finished article downloads out of
 * the number requested.
 */
public class PinOperationProgress extends OperationProgress {
   // -- Initialization ---------------------------------------------------------

   public PinOperationProgress(int maxProgress) {
      super(maxProgress);
   }
}
