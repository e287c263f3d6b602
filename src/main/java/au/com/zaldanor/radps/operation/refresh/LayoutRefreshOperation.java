/*
 * Refreshes a layout. Before the layout descriptor is applied, it makes sure every card template
 * the layout lists exists locally. Templates that are only shells are refreshed on the background
 * executor, and a latch blocks until each template has been handled. A failure recorded by any
 * background refresh is then rethrown, which aborts the layout update.
 */
package au.com.zaldanor.radps.operation.refresh;

import au.com.zaldanor.radps.model.CardTemplate;
import au.com.zaldanor.radps.model.Layout;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.vo.CardTemplateDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.model.vo.LayoutDescriptor;
import au.com.zaldanor.radps.model.vo.LinkDescriptor;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.exceptions.OperationException;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Do any refresh operations required for a Layout
 */
public class LayoutRefreshOperation extends EntityRefreshOperation {
    /**
     * Hides the inherited field of the same name. Both are injected, and this class's methods read
     * this one.
     */
    @Inject EntityFactory _entityFactory;
    @Inject BackgroundExecutor _executor;

    private final Layout _layout;
    /**
     * Shared with the background runnables, which write it, and read by processDependencies after
     * the latch opens. When several templates fail, the last assignment is the one thrown.
     */
    private Exception _exception;

    public LayoutRefreshOperation(Layout layout) {
        super(layout);
        _layout = layout;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        LayoutDescriptor desc = (LayoutDescriptor) newDesc;
        // A layout without a "cardTemplates" link skips template handling entirely.
        LinkDescriptor link = desc.links.get("cardTemplates");

        if (link != null) {
            List<CardTemplateDescriptor> cardTemplateDescriptors =
                    (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");
            // There is one count per template. For example, with three templates of which one is a
            // shell, two counts drop in the loop and the third drops when that shell's refresh
            // finishes. An empty list gives a zero count, so the await below returns immediately.
            CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());

            for (CardTemplateDescriptor cardTemplateDescriptor : cardTemplateDescriptors) {
                CardTemplate template = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
                template.persist();

                // Every template is persisted first. Only shells are queued for a full refresh,
                // and non-shells count down at once.
                if (template.isShell()) {
                    _executor.execute(refreshCardTemplate(template, latch));
                } else {
                    latch.countDown();
                }
            }
            // Blocks the refresh thread until every shell refresh has counted down, whether it
            // succeeded or not.
            latch.await();
            if (_exception != null) {
                throw _exception;
            }
        }
    }

    /**
     * Builds the task for one shell template. It starts the template's own refresh, waits for it,
     * and records any failure in _exception.
     */
    private Runnable refreshCardTemplate(final CardTemplate template, final CountDownLatch latch) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    EntityRefreshOperation op = template.refresh();
                    op.waitForCompletion();
                    // Any end state other than COMPLETED counts as a failure, even when no
                    // exception was thrown.
                    if (!op.getState().equals(OperationState.COMPLETED)) {
                        _exception = new Exception("Failed to refresh CardTemplate");
                    }
                } catch (InterruptedException e) {
                    _exception = new Exception("CardTemplate update was interrupted", e);
                } catch (OperationException e) {
                    _exception = new Exception("CardTemplate update didn't start correctly", e);
                } finally {
                    // The countdown sits in finally, so the waiting thread is released even if the
                    // refresh throws something other than the two caught exceptions.
                    latch.countDown();
                }
            }
        };
    }

    @Override
    public String getThreadDescription() {
        return _layout.toString();
    }
}
