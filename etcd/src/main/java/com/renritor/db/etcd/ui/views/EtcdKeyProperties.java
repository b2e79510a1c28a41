/*
 * Read-only editor page showing an etcd key's full name and value. activatePart loads only once
 * until the next forced refresh. Folders show an empty value, an unsaved key with a value shows
 * its local value, and any other key is read from the server in a background job whose result is
 * posted back to the UI thread. refreshPart with force clears the loaded flag and runs
 * activatePart again, while setKeyValue sizes the value box to its text.
 */
package com.renritor.db.etcd.ui.views;

import com.renritor.db.etcd.EtcdUtils;
import com.renritor.db.etcd.exec.EtcdSession;
import com.renritor.db.etcd.model.EtcdKey;
import com.renritor.db.etcd.model.EtcdKeyWithValue;
import com.renritor.db.etcd.ui.EtcdResources;

import io.etcd.jetcd.kv.GetResponse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.IRefreshablePart;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.ObjectEditorPageControl;
import org.jkiss.dbeaver.ui.editors.AbstractDatabaseObjectEditor;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

public class EtcdKeyProperties extends AbstractDatabaseObjectEditor<EtcdKey> {

    /**
     * The value box is kept between 3 and 12 text lines high; longer values scroll.
     */
    private static final int MIN_VALUE_LINES = 3;
    private static final int MAX_VALUE_LINES = 12;

    private ObjectEditorPageControl pageControl;
    private Text keyNameText;
    private Text keyValueText;
    /**
     * Set on the first activation so that returning to the page does not reread the key.
     */
    private boolean loaded;
    /**
     * Incremented for each load; a background read applies its value only if no newer load has
     * started, so a slow reply cannot overwrite a newer one.
     */
    private int loadGeneration;

    @Override
    public void createPartControl(Composite parent) {
        pageControl = new ObjectEditorPageControl(parent, SWT.NONE, this);
        final Composite container = UIUtils.createTitledComposite(pageControl, EtcdResources.key_editor_group_properties, 2, GridData.FILL_HORIZONTAL);
        keyNameText = UIUtils.createLabelText(container, EtcdResources.key_editor_label_name, "", SWT.READ_ONLY | SWT.BORDER);
        keyValueText = UIUtils.createLabelText(container, EtcdResources.key_editor_label_value, "", SWT.READ_ONLY | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = UIUtils.getFontHeight(keyValueText.getFont()) * MIN_VALUE_LINES;
        keyValueText.setLayoutData(gd);
    }

    @Override
    public void setFocus() {
        if (pageControl != null) {
            pageControl.setFocus();
        }
    }

    @Override
    public void activatePart() {
        if (loaded) {
            return;
        }
        loaded = true;
        int generation = ++loadGeneration;
        EtcdKey key = getDatabaseObject();
        // Shows the key's DML-qualified name, the same string used as the etcd key in the read
        // below.
        keyNameText.setText(key != null ? key.getFullyQualifiedName(DBPEvaluationContext.DML) : "");
        if (key == null || key.isFolder()) {
            setKeyValue("");
            return;
        }
        // A key that is not persisted yet has nothing on the server, so its in-memory value is
        // shown instead.
        if (!key.isPersisted() && key instanceof EtcdKeyWithValue keyWithValue) {
            setKeyValue(keyWithValue.getValue());
            return;
        }
        new AbstractJob("Read etcd key value") {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                try (EtcdSession session = (EtcdSession) DBUtils.openMetaSession(monitor, key, "Read etcd key value")) {
                    GetResponse response = EtcdUtils.await(session.getKvClient()
                        .get(EtcdUtils.stringToByteSequence(key.getFullyQualifiedName(DBPEvaluationContext.DML))),
                        key.getDataSource().getRequestTimeout(), "reading etcd key");
                    // When there is no matching entry, for example because the key was deleted in
                    // the meantime, an empty value is shown; otherwise the first entry's value is
                    // decoded.
                    String value = response.getKvs().isEmpty() ? ""
                        : EtcdUtils.byteSequenceToString(response.getKvs().getFirst().getValue());
                    // Widgets may be touched only on the UI thread; the disposed check covers an
                    // editor closed during the read.
                    UIUtils.syncExec(() -> {
                        if (!keyValueText.isDisposed() && generation == loadGeneration) {
                            setKeyValue(value);
                        }
                    });
                } catch (Exception e) {
                    // A failure becomes the job's error status, and the value box keeps its
                    // previous text.
                    return GeneralUtils.makeExceptionStatus(e);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    private void setKeyValue(String value) {
        keyValueText.setText(CommonUtils.notEmpty(value));
        GridData gd = (GridData) keyValueText.getLayoutData();
        // Clamps the line count to the allowed range and converts it to a height by font height;
        // for example, a 1-line value gets 3 lines and a 20-line value gets 12.
        int lines = Math.min(MAX_VALUE_LINES, Math.max(MIN_VALUE_LINES, keyValueText.getLineCount()));
        int height = UIUtils.getFontHeight(keyValueText.getFont()) * lines;
        // Re-lays out the page only when the height actually changes.
        if (gd.heightHint != height) {
            gd.heightHint = height;
            pageControl.layout(true, true);
        }
    }

    @Override
    public IRefreshablePart.RefreshResult refreshPart(Object source, boolean force) {
        if (force) {
            loaded = false;
            activatePart();
            return IRefreshablePart.RefreshResult.REFRESHED;
        }
        return IRefreshablePart.RefreshResult.IGNORED;
    }
}
