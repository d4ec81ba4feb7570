/*
 * Shows and edits which schema decodes a topic's key and its value, with one tab for each. Each
 * tab's panel loads only when it is first shown after a topic change; the outer panel forwards the
 * topic, and the tab listener forwards it again when the user switches tabs. A panel reads the
 * stored binding into a source selector of none, schema registry or local schema, then shows the
 * schema from that source. Registry lookups use the subject name topic plus suffix, and local
 * lookups use the local schema settings. Edits to the selectors enable the update button only
 * while they differ from the binding last loaded or saved; pressing it stores the binding on the
 * topic and saves the connection settings.
 */
package com.talribex.ui;

import com.talribex.common.DateUtils;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.LocalSchemaSettings;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.SchemaTextUtils;
import com.talribex.common.StringUtils;
import com.talribex.model.LocalSchema;
import com.talribex.model.LocalSubject;
import com.talribex.model.Subject;
import com.talribex.model.SubjectSchema;
import com.talribex.model.Topic;
import com.talribex.model.TopicSchemaBinding;
import com.talribex.ui.common.SchemaTextArea;
import com.talribex.ui.common.SoloComboBox;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel for displaying the schema assigned to a topic.
 */
public class TopicSchemaPanel extends JPanel {
    private static final Logger LOG = LoggerFactory.getLogger(TopicSchemaPanel.class);

    /**
     * Appended to the topic name to form the registry subject name, so topic "orders" looks up
     * "orders-key" on the key tab and "orders-value" on the value tab. getBinding and setBinding
     * also test for KEY_SUFFIX to decide which of the topic's two bindings a panel owns.
     */
    private static final String KEY_SUFFIX = "-key";
    private static final String VALUE_SUFFIX = "-value";

    /**
     * The topic last passed to setTopic. Comparing it by reference decides whether both tabs must
     * be cleared.
     */
    private Topic topic;

    private final SoloTabbedPane tabbedPane = new SoloTabbedPane();

    private final TopicSchemaSubjectPanel keyPanel;
    private final TopicSchemaSubjectPanel valuePanel;

    /**
     * Constructor
     *
     * @param browserPanel the parent browser panel
     */
    public TopicSchemaPanel(final BrowserPanel browserPanel) {
        keyPanel = new TopicSchemaSubjectPanel(KEY_SUFFIX, browserPanel);
        valuePanel = new TopicSchemaSubjectPanel(VALUE_SUFFIX, browserPanel);

        tabbedPane.add(I18NHelper.getUIString("commonui_key"), keyPanel);
        tabbedPane.add(I18NHelper.getUIString("commonui_value"), valuePanel);
        // Selecting a tab loads that tab's panel for the current topic. A tab whose panel is
        // already loaded for the same topic does no work, because its loaded flag is still set.
        tabbedPane.addChangeListener(e -> loadSelectedPanel(false));

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Set the topic to load.
     *
     * @param topic the topic
     */
    public void setTopic(final Topic topic) {
        // Both tabs are cleared when the topic changes, not only the visible one, so the hidden
        // tab cannot show the previous topic's schema when it is selected later.
        if (this.topic != topic) {
            this.topic = topic;
            keyPanel.clear();
            valuePanel.clear();
        }

        // This runs even when the topic is unchanged. An already loaded panel returns at once, so
        // calling it again is cheap.
        loadSelectedPanel(true);
    }

    /**
     * Loads whichever tab is showing. The flag is true only for calls from setTopic, so a tab
     * change made by the user never causes a second automatic switch.
     */
    private void loadSelectedPanel(final boolean selectValueWhenKeySchemaMissing) {
        final TopicSchemaSubjectPanel selectedPanel = (TopicSchemaSubjectPanel) tabbedPane.getSelectedComponent();
        selectedPanel.setTopic(topic);

        // When the key tab is showing and no key subject exists in the registry, the panel jumps
        // to the value tab. That selection fires the change listener, which loads the value panel
        // with the flag false. isSchemaNotFound is set only by registry lookups, so an empty local
        // or none binding does not cause the switch.
        if (selectValueWhenKeySchemaMissing && selectedPanel == keyPanel && keyPanel.isSchemaNotFound()) {
            tabbedPane.setSelectedComponent(valuePanel);
        }
    }

    /**
     * Panel for displaying one topic subject schema.
     */
    private static class TopicSchemaSubjectPanel extends JPanel {
        /**
         * Card names for the CardLayout: an empty panel when the source is none, the details form,
         * or a centred message label. The enclosing panel holds one key and one value instance,
         * and each tracks its own topic, loaded state and baseline binding.
         */
        private static final String NONE = "none";
        private static final String DETAILS = "details";
        private static final String MESSAGE = "message";

        private final String subjectSuffix;
        private final BrowserPanel browserPanel;

        /**
         * Kept separately from the outer panel's topic so this panel can tell whether it must
         * clear itself before loading.
         */
        private Topic topic;
        /**
         * Set at the start of loadSchema and reset only by clear. A failed load therefore does not
         * retry until the topic changes.
         */
        private boolean loaded;
        /**
         * Set while code refills or reselects combos. The combo listeners check it and return, so
         * a programmatic change does not trigger loading or a source change.
         */
        private boolean changing;
        /**
         * True only after a registry lookup found no subject named subject. The outer panel reads
         * it to choose the value tab.
         */
        private boolean schemaNotFound;
        /**
         * Set true once a schema or the none source is shown, and set false by showMessage and
         * loadControls. The update button needs it, so a binding that points at a missing or
         * failed schema cannot be saved.
         */
        private boolean selectionValid;
        /**
         * The registry subject name, topic name plus suffix. It is blank after clear, and
         * findSubject returns null while it is blank.
         */
        private String subject;
        /**
         * Cached registry subject reused when the version changes. sourceChanged and clear reset
         * it so the next lookup goes to the registry again.
         */
        private Subject selectedSubject;
        /**
         * The binding as the controls showed it when it was loaded or last saved.
         * isBindingModified compares the current controls with it.
         */
        private TopicSchemaBinding baselineBinding;

        private final CardLayout cardLayout;
        private final JPanel cardPanel;
        private final JLabel messageLabel;

        private final JLabel subjectLabel;
        private final JTextField subjectField;
        private final JTextField typeField;
        private final JLabel idLabel;
        private final JTextField idField;
        private final JLabel timestampLabel;
        private final JTextField timestampField;
        private final JLabel deletedLabel;
        private final JCheckBox deletedField;
        private final JLabel guidLabel;
        private final JTextField guidField;
        private final JLabel localSubjectLabel;
        private final SoloComboBox<String> sourceCombo;
        private final SoloComboBox<LocalSubject> localSubjectCombo;
        /**
         * Holds only Integer versions for the registry source. For the local source it holds the
         * string "latest" followed by Integer versions, so it is typed Object and callers check or
         * cast the selected item.
         */
        private final SoloComboBox<Object> versionCombo;
        private final SchemaTextArea schemaArea;

        private final JButton editButton;
        private final JButton updateButton;

        /**
         * Creates every control first and then lays them out in init, so init can read each final
         * field.
         */
        private TopicSchemaSubjectPanel(final String subjectSuffix, final BrowserPanel browserPanel) {
            this.subjectSuffix = subjectSuffix;
            this.browserPanel = browserPanel;

            cardLayout = new CardLayout();
            cardPanel = new JPanel(cardLayout);
            messageLabel = new JLabel();

            subjectLabel = new JLabel(I18NHelper.getUIString("commonui_subject"));
            subjectField = new JTextField();
            typeField = new JTextField();
            idLabel = new JLabel(I18NHelper.getUIString("commonui_id"));
            idField = new JTextField();
            timestampLabel = new JLabel(I18NHelper.getUIString("commonui_timestamp"));
            timestampField = new JTextField();
            deletedLabel = new JLabel(I18NHelper.getUIString("commonui_soft_deleted"));
            deletedField = new JCheckBox();
            guidLabel = new JLabel(I18NHelper.getUIString("commonui_guid"));
            guidField = new JTextField();
            localSubjectLabel = new JLabel(I18NHelper.getUIString("commonui_subject"));
            sourceCombo = new SoloComboBox<>();
            localSubjectCombo = new SoloComboBox<>();
            versionCombo = new SoloComboBox<>();
            schemaArea = new SchemaTextArea();

            editButton = new JButton(I18NHelper.getUIString("mainmenu_edit"));
            updateButton = new JButton(I18NHelper.getUIString("servercontentpanel_updatebutton"));

            init();
        }

        /**
         * Builds the source selector on top, the switchable cards in the centre and the buttons at
         * the bottom. Listeners are attached at the very end, so adding the initial combo items
         * does not call load methods before the panel is set up.
         */
        private void init() {
            final JPanel messagePanel = new JPanel(new GridBagLayout());
            messagePanel.add(messageLabel);

            final JPanel sourcePanel = new JPanel(new GridBagLayout());
            sourcePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("topicschemapanel_schema_source")));

            final JPanel detailsPanel = new JPanel(new BorderLayout());

            final JPanel schemaVersionPanel = new JPanel(new GridBagLayout());
            schemaVersionPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

            // One constraints object is reused for every row. Each row sets gridwidth to 1 for the
            // label and to REMAINDER for the field, so the field ends the row and the next label
            // starts a new one.
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.weightx = 1;
            constraints.weighty = 0.01;
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.insets = new Insets(2, 2, 2, 2);

            setReadOnly(subjectField);
            setReadOnly(typeField);
            setReadOnly(idField);
            setReadOnly(timestampField);
            setReadOnly(guidField);
            deletedField.setEnabled(false);

            // isNoneSource, isLocalSource and loadControls find these entries by comparing the
            // same localized strings, so the source selection is identified by its display text.
            sourceCombo.addItem(I18NHelper.getUIString("commonui_none"));
            sourceCombo.addItem(I18NHelper.getUIString("commonui_schema_registry"));
            sourceCombo.addItem(I18NHelper.getUIString("localschema_local_schema"));
            sourcePanel.add(sourceCombo, constraints);

            constraints.gridwidth = 1;
            // The local subject row and the registry subject row share one place in the grid.
            // updateLocalControlsVisibility shows only one of them at a time.
            schemaVersionPanel.add(localSubjectLabel, constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            schemaVersionPanel.add(localSubjectCombo, constraints);

            constraints.gridwidth = 1;
            schemaVersionPanel.add(subjectLabel, constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            schemaVersionPanel.add(subjectField, constraints);

            constraints.gridwidth = 1;
            schemaVersionPanel.add(new JLabel(I18NHelper.getUIString("commonui_type")), constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            schemaVersionPanel.add(typeField, constraints);

            constraints.gridwidth = 1;
            schemaVersionPanel.add(new JLabel(I18NHelper.getUIString("commonui_version")), constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            schemaVersionPanel.add(versionCombo, constraints);

            constraints.gridwidth = 1;
            schemaVersionPanel.add(idLabel, constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            schemaVersionPanel.add(idField, constraints);

            constraints.gridwidth = 1;
            schemaVersionPanel.add(timestampLabel, constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            schemaVersionPanel.add(timestampField, constraints);

            constraints.gridwidth = 1;
            schemaVersionPanel.add(deletedLabel, constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            schemaVersionPanel.add(deletedField, constraints);

            constraints.gridwidth = 1;
            schemaVersionPanel.add(guidLabel, constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            schemaVersionPanel.add(guidField, constraints);

            final JPanel schemaPanel = new JPanel(new BorderLayout());
            schemaPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_schema")));
            schemaArea.setEditable(false);
            schemaPanel.add(schemaArea.createScrollPane(), BorderLayout.CENTER);

            final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
            editButton.addActionListener(e -> editSubject());
            // Edit stays hidden until a schema loads and there is a browser panel to navigate
            // with. Update stays disabled until the controls differ from the baseline.
            editButton.setVisible(false);
            buttonPanel.add(editButton);
            updateButton.addActionListener(e -> saveBindingFromControls());
            updateButton.setEnabled(false);
            buttonPanel.add(updateButton);

            detailsPanel.add(schemaVersionPanel, BorderLayout.NORTH);
            detailsPanel.add(schemaPanel, BorderLayout.CENTER);

            // The card added first, the empty panel, is shown by default. clear switches to
            // DETAILS and showNoSource switches to NONE.
            cardPanel.add(new JPanel(), NONE);
            cardPanel.add(detailsPanel, DETAILS);
            cardPanel.add(messagePanel, MESSAGE);

            setLayout(new BorderLayout());
            add(sourcePanel, BorderLayout.NORTH);
            add(cardPanel, BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.SOUTH);

            // Each listener checks the changing flag, so only changes made by the user cause a
            // reload.
            versionCombo.addActionListener(e -> loadSchemaVersion());
            sourceCombo.addActionListener(e -> sourceChanged());
            localSubjectCombo.addActionListener(e -> localSubjectChanged());
        }

        private void setReadOnly(final JTextField textField) {
            textField.setEditable(false);
        }

        /**
         * Clears only when the topic object differs, then loads at most once. Calling it again
         * with the same topic keeps the current controls, including unsaved edits.
         */
        private void setTopic(final Topic topic) {
            if (this.topic != topic) {
                this.topic = topic;
                clear();
            }

            if (!loaded) {
                loadSchema();
            }
        }

        /**
         * Resets every field, the cached registry state and the baseline, and sets loaded to false
         * so the next setTopic loads again. The update button ends disabled because selectionValid
         * is false.
         */
        private void clear() {
            loaded = false;
            subjectField.setText("");
            typeField.setText("");
            idField.setText("");
            setTimestamp(null);
            setDeleted(null);
            setGuid(null);
            schemaArea.setSchemaType(null);
            schemaArea.setText("");
            messageLabel.setText("");
            subject = "";
            selectedSubject = null;
            baselineBinding = null;
            schemaNotFound = false;
            selectionValid = false;
            editButton.setVisible(false);
            updateButton.setVisible(true);
            updateButton.setEnabled(false);
            // Emptying the combos changes their selection. Without the guard, the version listener
            // and local subject listener would run during the reset.
            changing = true;
            versionCombo.removeAllItems();
            localSubjectCombo.removeAllItems();
            changing = false;
            cardLayout.show(cardPanel, DETAILS);
        }

        /**
         * Sets loaded first, then fills the controls from the stored binding and shows content for
         * its source: none, local, or the registry as the fallback. Any exception is logged and
         * shown as a message card.
         */
        private void loadSchema() {
            loaded = true;

            if (topic == null) {
                return;
            }

            try {
                final TopicSchemaBinding binding = getBinding();
                loadControls(binding);

                // loadControls has already set the baseline, so for each source the update button
                // starts disabled.
                if (binding.isNone()) {
                    showNoSource();
                    return;
                }

                if (binding.isLocal()) {
                    // Uses the stored binding, not the controls, so a stored subject that is
                    // missing from the local list is still looked up and reported as not found.
                    loadLocalSchema(binding);
                    return;
                }

                loadSchemaRegistry();
            } catch (Exception e) {
                LOG.error("Error loading schema subject: {}", subject, e);
                showMessage(e.getMessage());
            }
        }

        /**
         * Runs when the version combo changes and from loadSchemaRegistry. For the none and local
         * sources it delegates. For the registry it reads the chosen Integer version and fills the
         * details from the cached or freshly found subject.
         */
        private void loadSchemaVersion() {
            if (topic == null || changing) {
                return;
            }

            if (isNoneSource()) {
                showNoSource();
                return;
            }

            if (isLocalSource()) {
                loadLocalSchema(createLocalBindingFromControls());
                return;
            }

            // The combo is empty after clear, so a null selection ends the call quietly instead of
            // looking up a schema.
            final Integer version = (Integer) versionCombo.getSelectedItem();
            if (version == null) {
                return;
            }

            try {
                subject = topic.getName() + subjectSuffix;
                // The subject found by loadSchemaRegistry is reused, so moving between versions
                // does not query the registry's subject list again.
                if (selectedSubject == null) {
                    selectedSubject = findSubject(false);
                }

                if (selectedSubject == null) {
                    schemaNotFound = true;
                    showSchemaNotFound();
                    return;
                }

                // selectionValid becomes true only after getSchema returns. If it throws, the
                // catch shows a message and showMessage sets selectionValid to false.
                final SubjectSchema metadata = selectedSubject.getSchema(version);
                schemaNotFound = false;
                selectionValid = true;

                idField.setText("" + metadata.getId());
                typeField.setText(selectedSubject.getSubjectType());
                setTimestamp(metadata.getTimestamp());
                setDeleted(metadata.getDeleted());
                setGuid(metadata.getGuid());
                schemaArea.setSchemaType(selectedSubject.getSubjectType());
                schemaArea.setText(SchemaTextUtils.formatSchema(selectedSubject.getSubjectType(),
                        metadata.getSchema()));
                schemaArea.setCaretPosition(0);

                // Edit is shown only when a browser panel can handle the navigation.
                editButton.setVisible(browserPanel != null);
                updateButton.setVisible(true);
                cardLayout.show(cardPanel, DETAILS);
                updateUpdateButtonState();
            } catch (Exception e) {
                LOG.error("Error loading schema version: {} version {}", subject, version, e);
                showMessage(e.getMessage());
            }
        }

        /**
         * Shows a message when the connection has no registry. Otherwise it looks up the subject
         * in the cached list and then reloads the list if the subject is missing, so a subject
         * created since the last fetch is still found.
         */
        private void loadSchemaRegistry() throws Exception {
            if (topic.getServerConnection().getSchemaRegistry() == null) {
                showMessage(I18NHelper.getUIString("topicschemapanel_no_schema_registry_configured"));
                return;
            }

            // For example, topic "orders" on the value tab looks up subject "orders-value".
            subject = topic.getName() + subjectSuffix;
            selectedSubject = findSubject(false);
            if (selectedSubject == null) {
                selectedSubject = findSubject(true);
            }

            if (selectedSubject == null) {
                schemaNotFound = true;
                showSchemaNotFound();
                return;
            }

            schemaNotFound = false;
            subjectField.setText(subject);
            typeField.setText(selectedSubject.getSubjectType());
            // Adding versions under the guard keeps the listener from loading once for each
            // version added. Only the final selection of the latest version matters.
            changing = true;
            versionCombo.removeAllItems();
            for (Integer version : selectedSubject.getVersions()) {
                versionCombo.addItem(version);
            }
            changing = false;
            // The loadSchemaVersion call after this fills the details for the selected version.
            // The combo listener may also run it when the selection is set.
            versionCombo.setSelectedItem(selectedSubject.getLatestVersion());

            cardLayout.show(cardPanel, DETAILS);
            loadSchemaVersion();
        }

        /**
         * Read by the outer panel right after a load to decide whether to switch to the value tab.
         */
        private boolean isSchemaNotFound() {
            return schemaNotFound;
        }

        private void showSchemaNotFound() {
            showMessage(I18NHelper.getUIString("topicschemapanel_no_schema_found", subject));
        }

        /**
         * Puts the message card in front and marks the selection invalid. An empty message becomes
         * a generic error, and a message that contains the missing registry endpoint text becomes
         * the "no schema registry configured" text.
         */
        private void showMessage(final String message) {
            String messageText = message;

            if (messageText == null || messageText.trim().isEmpty()) {
                messageText = I18NHelper.getUIString("commonui_error");
            }

            if (messageText.contains(I18NHelper.getUIString("serverconnection_no_schema_registry_endpoint"))) {
                messageText = I18NHelper.getUIString("topicschemapanel_no_schema_registry_configured");
            }

            messageLabel.setText(messageText);
            cardLayout.show(cardPanel, MESSAGE);
            editButton.setVisible(false);
            updateButton.setVisible(true);
            // Makes sure a binding whose schema failed to load cannot be saved.
            selectionValid = false;
            updateUpdateButtonState();
        }

        /**
         * Opens the shown schema in the browser panel. A local subject goes with its version, or
         * with null when "latest" is selected. A registry subject is found again in the cached
         * list, falling back to a reloaded list, and goes with the selected Integer version.
         */
        private void editSubject() {
            try {
                if (isLocalSource()) {
                    final LocalSubject localSubject = (LocalSubject) localSubjectCombo.getSelectedItem();
                    final Object version = versionCombo.getSelectedItem();
                    // The local version combo starts with the string "latest", and that selection
                    // is passed on as null.
                    final Integer selectedVersion = version instanceof Integer ? (Integer) version : null;

                    if (localSubject != null) {
                        browserPanel.selectLocalSubjectSchema(localSubject, selectedVersion);
                    }

                    return;
                }

                // The wait cursor covers a registry lookup that may connect and reload. The
                // finally block restores the default cursor, including after the early return for
                // the local source.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Subject selectedSubject = findSubject(false);

                if (selectedSubject == null) {
                    selectedSubject = findSubject(true);
                }

                if (selectedSubject != null) {
                    browserPanel.selectSubjectSchema(selectedSubject, (Integer) versionCombo.getSelectedItem());
                }
            } catch (Exception e) {
                LOG.error("Error navigating to schema subject: {}", subject, e);
                MessageDialog.showExceptionDialog(this, e, "commonui_error");
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        /**
         * Returns the registry subject whose name equals subject exactly, or null when there is no
         * topic, the subject name is blank, the connection has no registry, or no name matches.
         * When reload is true, getSubjects is asked to refresh its list.
         */
        private Subject findSubject(final boolean reload) throws Exception {
            if (topic == null || StringUtils.allWhitespace(subject)) {
                return null;
            }

            final SchemaRegistry schemaRegistry = topic.getServerConnection().getSchemaRegistry();
            if (schemaRegistry == null) {
                return null;
            }

            // Connects on first use, so any lookup can raise connection errors. Callers catch
            // these and show them as messages.
            if (!schemaRegistry.isConnected()) {
                schemaRegistry.connect();
            }

            for (Subject temp : schemaRegistry.getSubjects(reload)) {
                if (subject.equals(temp.getSubject())) {
                    return temp;
                }
            }

            return null;
        }

        /**
         * With no topic, a default binding is returned. loadSchema returns early when topic is
         * null, so it never reaches this default.
         */
        private TopicSchemaBinding getBinding() {
            if (topic == null) {
                return new TopicSchemaBinding();
            }

            return KEY_SUFFIX.equals(subjectSuffix) ? topic.getKeySchemaBinding() : topic.getValueSchemaBinding();
        }

        /**
         * Writes the binding into the topic slot chosen by the suffix. It does not persist
         * anything; saveBindings does that afterwards.
         */
        private void setBinding(final TopicSchemaBinding binding) {
            if (topic == null) {
                return;
            }

            if (KEY_SUFFIX.equals(subjectSuffix)) {
                topic.setKeySchemaBinding(binding);
            } else {
                topic.setValueSchemaBinding(binding);
            }
        }

        /**
         * Sets the source selector, the local subject list and, for local bindings, the version
         * list to match the binding. The baseline is then built from these controls, so a later
         * comparison matches the normalized form the controls can produce.
         */
        private void loadControls(final TopicSchemaBinding binding) {
            changing = true;
            selectionValid = false;

            if (binding.isNone()) {
                sourceCombo.setSelectedItem(I18NHelper.getUIString("commonui_none"));
            } else if (binding.isLocal()) {
                sourceCombo.setSelectedItem(I18NHelper.getUIString("localschema_local_schema"));
            } else {
                sourceCombo.setSelectedItem(I18NHelper.getUIString("commonui_schema_registry"));
            }

            // The local subject list is rebuilt from the current settings on every load, so
            // subjects added since the last load appear here.
            localSubjectCombo.removeAllItems();
            for (LocalSubject subject : Environment.getEnv().getLocalSchemaSettings().getSubjects()) {
                localSubjectCombo.addItem(subject);
            }
            // If no local subject has the stored name, the combo keeps whatever item it already
            // selects.
            selectLocalSubject(binding.getLocalSubject());

            // Registry bindings leave the version combo for loadSchemaRegistry to fill with
            // Integer versions. Only local bindings get "latest" plus the local versions here.
            if (binding.isLocal()) {
                versionCombo.removeAllItems();
                versionCombo.addItem("latest");
                final LocalSubject localSubject = (LocalSubject) localSubjectCombo.getSelectedItem();
                if (localSubject != null) {
                    for (Integer version : localSubject.getVersions()) {
                        versionCombo.addItem(version);
                    }
                }
                versionCombo.setSelectedItem(binding.isLatest() ? "latest" : binding.getLocalVersion());
            }

            changing = false;
            updateLocalControlsVisibility();
            // For example, a registry binding becomes ("SCHEMA_REGISTRY", "", "latest") no matter
            // what it stored, so the button reacts only to changes the controls can express.
            baselineBinding = createBindingFromControls();
            updateUpdateButtonState();
        }

        /**
         * Selects the first list entry whose subject name equals subjectName and leaves the
         * selection alone when none matches.
         */
        private void selectLocalSubject(final String subjectName) {
            for (int i = 0; i < localSubjectCombo.getItemCount(); i++) {
                final LocalSubject localSubject = localSubjectCombo.getItemAt(i);
                if (localSubject.getSubject().equals(subjectName)) {
                    localSubjectCombo.setSelectedItem(localSubject);
                    return;
                }
            }
        }

        /**
         * Compares the localized display text that init added, so the label key must match the one
         * used there.
         */
        private boolean isLocalSource() {
            return I18NHelper.getUIString("localschema_local_schema").equals(sourceCombo.getSelectedItem());
        }

        private boolean isNoneSource() {
            return I18NHelper.getUIString("commonui_none").equals(sourceCombo.getSelectedItem());
        }

        /**
         * The local source shows the local subject picker in place of the registry subject and id
         * rows. Type, version, timestamp and schema rows stay visible for both sources.
         */
        private void updateLocalControlsVisibility() {
            final boolean local = isLocalSource();

            localSubjectCombo.setVisible(local);
            localSubjectLabel.setVisible(local);

            subjectLabel.setVisible(!local);
            subjectField.setVisible(!local);
            idLabel.setVisible(!local);
            idField.setVisible(!local);
        }

        /**
         * Handles a source chosen by the user. The cached registry subject and not-found flag are
         * reset first, so switching back to the registry looks the subject up again. The update
         * button is then re-evaluated against the baseline.
         */
        private void sourceChanged() {
            if (changing || topic == null) {
                return;
            }

            selectedSubject = null;
            schemaNotFound = false;
            updateLocalControlsVisibility();

            if (isNoneSource()) {
                showNoSource();
            } else if (isLocalSource()) {
                // The version combo is rebuilt for the current local subject before its schema
                // loads.
                localSubjectChanged();
            } else {
                try {
                    loadSchemaRegistry();
                } catch (Exception e) {
                    LOG.error("Error loading schema subject: {}", subject, e);
                    showMessage(e.getMessage());
                }
            }

            updateUpdateButtonState();
        }

        /**
         * Rebuilds the version list for the chosen local subject, with "latest" first and then
         * that subject's versions, and loads the schema that the controls now select.
         */
        private void localSubjectChanged() {
            if (changing || !isLocalSource()) {
                return;
            }

            // The guard keeps loadSchemaVersion from running for each item added. The schema loads
            // once, at the end.
            changing = true;
            versionCombo.removeAllItems();
            versionCombo.addItem("latest");
            final LocalSubject localSubject = (LocalSubject) localSubjectCombo.getSelectedItem();
            if (localSubject != null) {
                for (Integer version : localSubject.getVersions()) {
                    versionCombo.addItem(version);
                }
            }
            changing = false;

            loadLocalSchema(createLocalBindingFromControls());
        }

        /**
         * Saves only while the shown selection is valid. The topic's binding is replaced and the
         * connection settings are saved. The baseline is then rebuilt from the controls, which
         * disables the button until the next edit.
         */
        private void saveBindingFromControls() {
            if (topic == null || !selectionValid) {
                return;
            }

            setBinding(createBindingFromControls());
            saveBindings();
            // The baseline is rebuilt even when saving fails, because saveBindings only logs the
            // failure.
            baselineBinding = createBindingFromControls();
            updateUpdateButtonState();
        }

        /**
         * Converts the controls to a binding. The registry source always maps to the fixed subject
         * "" and version "latest", since the registry subject comes from the topic name.
         */
        private TopicSchemaBinding createBindingFromControls() {
            if (isNoneSource()) {
                return new TopicSchemaBinding();
            }

            if (!isLocalSource()) {
                // A registry binding stores no subject and no version. Each load therefore shows
                // the subject's latest version.
                return new TopicSchemaBinding("SCHEMA_REGISTRY", "", "latest");
            }

            return createLocalBindingFromControls();
        }

        /**
         * Builds a local binding from the selected subject and version. A missing subject becomes
         * "" and a missing version becomes "latest". An Integer version such as 3 is stored as the
         * string "3".
         */
        private TopicSchemaBinding createLocalBindingFromControls() {
            final LocalSubject localSubject = (LocalSubject) localSubjectCombo.getSelectedItem();
            final Object version = versionCombo.getSelectedItem();
            return new TopicSchemaBinding("LOCAL",
                    localSubject == null ? "" : localSubject.getSubject(),
                    version == null ? "latest" : version.toString());
        }

        /**
         * Enabled only when all three hold: there is a topic, the shown selection is valid, and
         * the controls differ from the baseline.
         */
        private void updateUpdateButtonState() {
            updateButton.setEnabled(topic != null && selectionValid && isBindingModified());
        }

        /**
         * With no baseline yet, the controls count as unchanged, so the button stays disabled
         * until loadControls sets a baseline.
         */
        private boolean isBindingModified() {
            if (topic == null || baselineBinding == null) {
                return false;
            }

            return !bindingsEqual(baselineBinding, createBindingFromControls());
        }

        /**
         * Compares source, local subject and local version with null-safe equality. Two bindings
         * that agree on these three are treated as the same.
         */
        private boolean bindingsEqual(final TopicSchemaBinding first, final TopicSchemaBinding second) {
            return Objects.equals(first.getSource(), second.getSource())
                    && Objects.equals(first.getLocalSubject(), second.getLocalSubject())
                    && Objects.equals(first.getLocalVersion(), second.getLocalVersion());
        }

        /**
         * A save failure is only logged. The topic keeps the new binding in memory, and the user
         * sees no error.
         */
        private void saveBindings() {
            try {
                Environment.getEnv().saveServerConnectionSettings();
            } catch (final Exception e) {
                LOG.warn("Error saving schema binding", e);
            }
        }

        /**
         * Shows the local schema that the binding selects. It reports when no local subjects are
         * configured or when the binding matches no schema. On success it marks the selection
         * valid and re-evaluates the update button.
         */
        private void loadLocalSchema(final TopicSchemaBinding binding) {
            try {
                final LocalSchemaSettings settings = Environment.getEnv().getLocalSchemaSettings();
                updateLocalControlsVisibility();

                // The empty settings case gets its own message, checked before the lookup.
                if (settings.getSubjects().isEmpty()) {
                    showMessage(I18NHelper.getUIString("topicschemapanel_no_local_schemas_configured"));
                    return;
                }

                // The settings resolve subject and version, including "latest", from the binding,
                // and null means no match.
                final LocalSchema schema = settings.getSchema(binding);
                if (schema == null) {
                    showMessage(I18NHelper.getUIString("topicschemapanel_no_schema_found", binding.getLocalSubject()));
                    return;
                }

                selectionValid = true;
                subjectField.setText(schema.getSubject().getSubject());
                typeField.setText(schema.getSubject().getSubjectType());
                schemaArea.setSchemaType(schema.getSubject().getSubjectType());
                // The id row is hidden for local schemas. Clearing it keeps a registry id from
                // showing again after a switch back to the registry source.
                idField.setText("");
                setTimestamp(schema.getTimestamp());
                setDeleted(null);
                setGuid(null);
                schemaArea.setText(SchemaTextUtils.formatSchema(schema.getSubject().getSubjectType(),
                        schema.getSchema()));
                schemaArea.setCaretPosition(0);
                editButton.setVisible(browserPanel != null);
                cardLayout.show(cardPanel, DETAILS);
                updateUpdateButtonState();
            } catch (final Exception e) {
                LOG.error("Error loading local schema", e);
                showMessage(e.getMessage());
            }
        }

        /**
         * Blanks the details and shows the empty card. The none source counts as a valid
         * selection, so removing a binding can be saved.
         */
        private void showNoSource() {
            subjectField.setText("");
            typeField.setText("");
            idField.setText("");
            setTimestamp(null);
            setDeleted(null);
            setGuid(null);
            schemaArea.setSchemaType(null);
            schemaArea.setText("");
            editButton.setVisible(false);
            cardLayout.show(cardPanel, NONE);
            selectionValid = true;
            updateUpdateButtonState();
        }

        /**
         * A null timestamp hides both label and field, so absent metadata leaves no empty row.
         */
        private void setTimestamp(final Long timestamp) {
            final boolean visible = timestamp != null;
            timestampLabel.setVisible(visible);
            timestampField.setVisible(visible);
            timestampField.setText(visible ? DateUtils.dateString(timestamp) : "");
        }

        private void setDeleted(final Boolean deleted) {
            final boolean visible = deleted != null;
            deletedLabel.setVisible(visible);
            deletedField.setVisible(visible);
            // The visible check comes first, so a null deleted value is never unboxed.
            deletedField.setSelected(visible && deleted);
        }

        private void setGuid(final String guid) {
            final boolean visible = guid != null;
            guidLabel.setVisible(visible);
            guidField.setVisible(visible);
            guidField.setText(visible ? guid : "");
        }
    }
}
