/*
 * Shows a cluster comparison result as two side-by-side trees, one for each side, with a read-only
 * explanation area below them. setResults stores the result and the side names and calls
 * reloadTrees, which builds both tree models from the same result nodes, filtered by the two
 * option checkboxes; toggling either box runs that rebuild again. Selecting a node in either tree
 * goes through treeSelected to explain or explainStatusNode, which build localized text from the
 * node's diff entry. The entry path is split into parts to choose object names, object types and
 * definition names. The border and panel fields are captured during init so that reloadTrees can
 * retitle and repaint them.
 */
package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.ui.IconHelper;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ClusterCompareResultsPanel extends JPanel
{
    /**
     * Read by include on every rebuild; changing either checkbox triggers reloadTrees, so the
     * trees always reflect the current checkbox states.
     */
    private final JCheckBox onlyBothSidesCheck = new JCheckBox(I18NHelper.getUIString("clusterconfig_results_only_both_sides"));
    private final JCheckBox onlyDifferencesCheck = new JCheckBox(I18NHelper.getUIString("clusterconfig_results_only_differences"));
    private final JTree sourceTree = new JTree();
    private final JTree destinationTree = new JTree();
    private final JTextArea explanationArea = new JTextArea();

    /**
     * These four fields are assigned by panelWithTitle while init runs and are null-checked in
     * reloadTrees.
     */
    private TitledBorder sourceBorder;
    private TitledBorder destinationBorder;
    private JPanel sourceTreePanel;
    private JPanel destinationTreePanel;

    /**
     * Null until setResults is called; reloadTrees then builds trees whose roots have no children.
     */
    private ClusterCompareResults results;
    /**
     * Starts empty so the root titles have a value before setResults runs, and setResults maps
     * null names to empty as well.
     */
    private String sourceName = "";
    private String destinationName = "";

    public ClusterCompareResultsPanel()
    {
        init();
    }

    /**
     * Replaces the shown result and rebuilds both trees at once, which also drops any expansion,
     * selection and explanation text.
     */
    public void setResults(ClusterCompareResults results, String sourceName, String destinationName)
    {
        this.results = results;
        this.sourceName = sourceName == null ? "" : sourceName;
        this.destinationName = destinationName == null ? "" : destinationName;
        reloadTrees();
    }

    private void init()
    {
        setLayout(new BorderLayout(4, 4));

        JPanel treePanel = new JPanel(new BorderLayout(4, 4));
        // The two panelWithTitle calls also fill the border and panel fields, the true flag for
        // the source side and false for the destination side.
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                          panelWithTitle(true, I18NHelper.getUIString("commonui_source"), sourceTree),
                                          panelWithTitle(false, I18NHelper.getUIString("importdialog_title_destination"), destinationTree));
        // A weight of 0.5 splits any extra width evenly between the two trees.
        split.setResizeWeight(0.5);

        // Both trees share one listener, so a selection in either one rewrites the same
        // explanation area.
        sourceTree.addTreeSelectionListener(this::treeSelected);
        destinationTree.addTreeSelectionListener(this::treeSelected);
        // The root is hidden, so the first visible level is the top-level children of the result
        // root; root handles let those rows be expanded.
        sourceTree.setRootVisible(false);
        destinationTree.setRootVisible(false);
        sourceTree.setShowsRootHandles(true);
        destinationTree.setShowsRootHandles(true);
        sourceTree.setCellRenderer(new ClusterCompareResultsTreeRenderer());
        destinationTree.setCellRenderer(new ClusterCompareResultsTreeRenderer());

        JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        // Each toggle rebuilds both trees from the stored results rather than hiding rows, so
        // expansion state is reset every time.
        onlyBothSidesCheck.addActionListener(event -> reloadTrees());
        onlyDifferencesCheck.addActionListener(event -> reloadTrees());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_options")));
        optionsPanel.add(onlyBothSidesCheck);
        optionsPanel.add(onlyDifferencesCheck);

        treePanel.add(split, BorderLayout.CENTER);
        treePanel.add(optionsPanel, BorderLayout.SOUTH);

        explanationArea.setEditable(false);
        JTabbedPane explainTabs = new JTabbedPane();
        explainTabs.add(I18NHelper.getUIString("clusterconfig_explain_tab"), new JScrollPane(explanationArea));

        JSplitPane vertical = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, explainTabs);
        // Gives the trees about 72% of any extra height and the explanation tabs the rest.
        vertical.setResizeWeight(0.72);
        add(vertical, BorderLayout.CENTER);
    }

    /**
     * Builds the titled, scrollable container for one tree with its expand and collapse buttons,
     * and records the border and panel in the field pair chosen by sourceSide.
     */
    private JPanel panelWithTitle(boolean sourceSide, String title, JTree tree)
    {
        JPanel ret = new JPanel(new BorderLayout());
        TitledBorder border = BorderFactory.createTitledBorder(title);
        if (sourceSide)
        {
            sourceBorder = border;
            sourceTreePanel = ret;
        }
        else
        {
            destinationBorder = border;
            destinationTreePanel = ret;
        }
        ret.setBorder(border);
        ret.add(new JScrollPane(tree), BorderLayout.CENTER);
        ret.add(treeButtonPanel(tree), BorderLayout.SOUTH);
        return ret;
    }

    /**
     * Each button acts on the tree it was created with, so the source and destination trees expand
     * and collapse independently.
     */
    private JPanel treeButtonPanel(JTree tree)
    {
        JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        JButton expandAllButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getExpandAll()));
        JButton collapseAllButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getCollapseAll()));

        expandAllButton.setToolTipText(I18NHelper.getUIString("clusterconfig_expand_all_tooltip"));
        collapseAllButton.setToolTipText(I18NHelper.getUIString("clusterconfig_collapse_all_tooltip"));
        expandAllButton.addActionListener(event -> expandAll(tree));
        collapseAllButton.addActionListener(event -> collapseAll(tree));

        ret.add(expandAllButton);
        ret.add(collapseAllButton);
        return ret;
    }

    /**
     * Rebuilds both tree models from the stored results, applying the checkbox filters, then opens
     * the first group in each tree and clears the explanation.
     */
    private void reloadTrees()
    {
        // The roots carry side titles but stay hidden because setRootVisible is false.
        DefaultMutableTreeNode sourceRoot = new DefaultMutableTreeNode(I18NHelper.getUIString("clusterconfig_source_title", sourceName));
        DefaultMutableTreeNode destinationRoot = new DefaultMutableTreeNode(I18NHelper.getUIString("clusterconfig_destination_title", destinationName));
        if (sourceBorder != null)
        {
            // The borders are reset to fixed side titles, and the panels are repainted below so a
            // changed title is drawn.
            sourceBorder.setTitle(I18NHelper.getUIString("commonui_source"));
        }
        if (destinationBorder != null)
        {
            destinationBorder.setTitle(I18NHelper.getUIString("importdialog_title_destination"));
        }
        if (sourceTreePanel != null)
        {
            sourceTreePanel.repaint();
        }
        if (destinationTreePanel != null)
        {
            destinationTreePanel.repaint();
        }
        if (results != null && results.getRoot() != null)
        {
            // Each top-level child is built twice from the same node, once per side, so both trees
            // get the same shape and differ only in the sourceSide flag of their display nodes. A
            // child is added only when its source copy has at least one surviving child. Top-level
            // children are not passed through include themselves, but a group whose children are
            // all filtered out is dropped from both trees.
            for (ClusterCompareResultNode child : results.getRoot().getChildren())
            {
                DefaultMutableTreeNode sourceChild = createTreeNode(child, true);
                DefaultMutableTreeNode destinationChild = createTreeNode(child, false);
                if (sourceChild != null && destinationChild != null && sourceChild.getChildCount() > 0)
                {
                    sourceRoot.add(sourceChild);
                    destinationRoot.add(destinationChild);
                }
            }
        }

        // New models replace the old ones, so all expansion is lost; expandFirstFolder reopens one
        // group in each tree.
        sourceTree.setModel(new DefaultTreeModel(sourceRoot));
        destinationTree.setModel(new DefaultTreeModel(destinationRoot));
        expandFirstFolder(sourceTree);
        expandFirstFolder(destinationTree);
        // Runs after the new models are set, because clearing the old selection fires the
        // selection listener, which can write text for the node being deselected.
        explanationArea.setText("");
    }

    /**
     * getRowCount is read again on each pass, and expanding a row adds rows below it, so the loop
     * reaches every newly shown descendant. For example, expanding row 0 of A, whose child is B,
     * makes B row 1, and the next pass expands B.
     */
    private void expandAll(JTree tree)
    {
        for (int i = 0; i < tree.getRowCount(); i++)
        {
            tree.expandRow(i);
        }
    }

    /**
     * Works from the last row upward, because collapsing a row removes only the rows beneath it,
     * which have already been visited, so the indices still to visit do not shift.
     */
    private void collapseAll(JTree tree)
    {
        for (int i = tree.getRowCount() - 1; i >= 0; i--)
        {
            tree.collapseRow(i);
        }
    }

    /**
     * Expands only the first top-level node that has children and then stops. Because reloadTrees
     * adds only groups whose source copy has children, this is normally the first row.
     */
    private void expandFirstFolder(JTree tree)
    {
        Object root = tree.getModel().getRoot();
        if (!(root instanceof DefaultMutableTreeNode))
        {
            return;
        }
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
        for (int i = 0; i < rootNode.getChildCount(); i++)
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) rootNode.getChildAt(i);
            if (child.getChildCount() > 0)
            {
                tree.expandPath(new TreePath(child.getPath()));
                return;
            }
        }
    }

    /**
     * Recursively wraps each result node in a display node tagged with its side. Children that
     * fail include are skipped before recursion, and null results from deeper levels are skipped,
     * so empty groups disappear from the bottom up.
     */
    private DefaultMutableTreeNode createTreeNode(ClusterCompareResultNode node, boolean sourceSide)
    {
        DefaultMutableTreeNode ret = new DefaultMutableTreeNode(new ClusterCompareTreeDisplayNode(node, sourceSide));
        for (ClusterCompareResultNode child : node.getChildren())
        {
            if (!include(child))
            {
                continue;
            }
            DefaultMutableTreeNode childNode = createTreeNode(child, sourceSide);
            if (childNode != null)
            {
                ret.add(childNode);
            }
        }
        // A node with no entry that is not a status icon node exists only to group children. With
        // none left it returns null; for example, a group holding two matching entries returns
        // null when only differences are shown.
        if (node.getEntry() == null && !node.isStatusIconNode() && ret.getChildCount() == 0)
        {
            return null;
        }
        return ret;
    }

    /**
     * The status comes from the entry when there is one, and otherwise from the node itself. The
     * both-sides filter therefore applies to grouping nodes as well as to leaves.
     */
    private boolean include(ClusterCompareResultNode node)
    {
        ClusterCompareDiffEntry entry = node.getEntry();
        ClusterCompareDiffStatus status = entry == null ? node.getStatus() : entry.getStatus();
        if (onlyBothSidesCheck.isSelected() && (status == ClusterCompareDiffStatus.SOURCE_ONLY
                || status == ClusterCompareDiffStatus.DESTINATION_ONLY))
        {
            return false;
        }
        if (entry == null)
        {
            // A grouping node stays unless only differences are shown and it contains none.
            return node.containsDifference() || !onlyDifferencesCheck.isSelected();
        }
        // An entry node is dropped only when the differences filter is on and the entry matches;
        // all other entries stay.
        if (onlyDifferencesCheck.isSelected() && entry.matches())
        {
            return false;
        }
        return true;
    }

    /**
     * Ignores a null path and any node that does not carry a display node. Entry nodes are
     * explained with the node label and the entry's status, and status icon nodes without an entry
     * go to explainStatusNode. For any other node, the explanation area is left unchanged.
     */
    private void treeSelected(TreeSelectionEvent event)
    {
        TreePath path = event.getPath();
        Object component = path == null ? null : path.getLastPathComponent();
        if (!(component instanceof DefaultMutableTreeNode))
        {
            return;
        }
        Object userObject = ((DefaultMutableTreeNode) component).getUserObject();
        if (userObject instanceof ClusterCompareTreeDisplayNode)
        {
            ClusterCompareResultNode resultNode = ((ClusterCompareTreeDisplayNode) userObject).getResultNode();
            ClusterCompareDiffEntry entry = resultNode.getEntry();
            if (entry != null)
            {
                explanationArea.setText(explain(entry, resultNode.getLabel(), entry.getStatus()));
            }
            else if (resultNode.isStatusIconNode())
            {
                explanationArea.setText(explainStatusNode(resultNode));
            }
        }
    }

    /**
     * Explains a status icon node using its representative entry for type and path details and the
     * node's own status for the case. With no representative entry, the result is empty text.
     */
    private String explainStatusNode(ClusterCompareResultNode resultNode)
    {
        ClusterCompareDiffEntry entry = resultNode.getRepresentativeEntry();
        ClusterCompareDiffStatus status = resultNode.getStatus();
        if (entry == null)
        {
            return "";
        }
        if (status == ClusterCompareDiffStatus.SOURCE_ONLY || status == ClusterCompareDiffStatus.DESTINATION_ONLY)
        {
            // ACL presence text names only the object type. Consumed-topic nodes are named by the
            // node label, and all other entries use objectName and objectType derived from the
            // path.
            String text = isAclEntry(entry)
                          ? explainAclPresence(status)
                          : isConsumedTopicNode(resultNode, entry)
                            ? explainConsumedTopicPresence(resultNode, status)
                            : explainPresence(entry, resultNode.getLabel(), status);
            if (isAclEntry(entry))
            {
                return appendAclFields(text, entry);
            }
            return isQuotaEntry(entry) ? appendQuotaValues(text, resultNode, status) : text;
        }
        // Here the text is a header plus one mismatch line for each differing status entry, not
        // the representative entry alone.
        if (status == ClusterCompareDiffStatus.DIFFERENT)
        {
            return explainDefinitionDiffers(resultNode);
        }
        if (status == ClusterCompareDiffStatus.SAME)
        {
            String text = explainDefinitionMatches(resultNode, entry);
            if (isAclEntry(entry))
            {
                return appendAclFields(text, entry);
            }
            return isQuotaEntry(entry) ? appendQuotaValues(text, resultNode, status) : text;
        }
        // Statuses not handled above, such as SKIPPED, fall back to the single-entry explanation.
        return explain(entry, resultNode.getLabel(), status);
    }

    /**
     * Config entries are handled first: presence or match text is followed by the config value,
     * and a difference adds a mismatch line. Other entries that exist on one side only get
     * presence text. Everything else gets a four-line block of status, object, source value and
     * destination value.
     */
    private String explain(ClusterCompareDiffEntry entry, String label, ClusterCompareDiffStatus status)
    {
        if (entry != null && isConfigEntry(entry))
        {
            if (status == ClusterCompareDiffStatus.SOURCE_ONLY || status == ClusterCompareDiffStatus.DESTINATION_ONLY)
            {
                return appendConfigValue(explainPresence(entry, label, status), entry, status);
            }
            if (status == ClusterCompareDiffStatus.SAME)
            {
                return appendConfigValue(explainDefinitionMatches(entry, label), entry, status);
            }
            if (status == ClusterCompareDiffStatus.DIFFERENT)
            {
                return explainLeafDefinitionDiffers(entry, label);
            }
        }
        if (entry != null && (status == ClusterCompareDiffStatus.SOURCE_ONLY || status == ClusterCompareDiffStatus.DESTINATION_ONLY))
        {
            return explainPresence(entry, label, status);
        }
        // The status line uses the entry's own status rather than the status argument, and null
        // values are shown through value as the missing placeholder.
        return I18NHelper.getUIString("clusterconfig_explain_status", statusText(entry.getStatus()))
                + System.lineSeparator()
                + I18NHelper.getUIString("clusterconfig_explain_object", entry.getLabel())
                + System.lineSeparator()
                + I18NHelper.getUIString("clusterconfig_explain_source", value(entry.getSourceValue()))
                + System.lineSeparator()
                + I18NHelper.getUIString("clusterconfig_explain_destination", value(entry.getDestinationValue()));
    }

    private String appendConfigValue(String text, ClusterCompareDiffEntry entry, ClusterCompareDiffStatus status)
    {
        // The destination value is used only for DESTINATION_ONLY; SAME and SOURCE_ONLY both show
        // the source value.
        String configValue = status == ClusterCompareDiffStatus.DESTINATION_ONLY ? entry.getDestinationValue() : entry.getSourceValue();
        return text + System.lineSeparator() + I18NHelper.getUIString("clusterconfig_explain_value", value(configValue));
    }

    /**
     * Adds one line for each status entry of the node, showing its definition name and the value
     * from the side chosen by status. Entries whose value StringUtils.allWhitespace reports as
     * blank are left out.
     */
    private String appendQuotaValues(String text, ClusterCompareResultNode resultNode, ClusterCompareDiffStatus status)
    {
        StringBuilder ret = new StringBuilder(text);
        for (ClusterCompareDiffEntry entry : resultNode.getStatusEntries())
        {
            String entryValue = quotaValue(entry, status);
            if (StringUtils.allWhitespace(entryValue))
            {
                continue;
            }
            ret.append(System.lineSeparator());
            ret.append(I18NHelper.getUIString("clusterconfig_explain_definition_value", definitionName(entry), entryValue));
        }
        return ret.toString();
    }

    /**
     * A null entry yields empty text, which appendQuotaValues then skips as blank; the side rule
     * matches appendConfigValue.
     */
    private String quotaValue(ClusterCompareDiffEntry entry, ClusterCompareDiffStatus status)
    {
        if (entry == null)
        {
            return "";
        }
        if (status == ClusterCompareDiffStatus.DESTINATION_ONLY)
        {
            return entry.getDestinationValue();
        }
        return entry.getSourceValue();
    }

    /**
     * Prints the slash-separated ACL fields in a fixed display order. The pattern type at index 2
     * is printed last, after the permission type at index 6.
     */
    private String appendAclFields(String text, ClusterCompareDiffEntry entry)
    {
        String[] fields = aclFields(entry);
        StringBuilder ret = new StringBuilder(text);
        appendDetail(ret, "commonui_resource_type", fields, 0);
        appendDetail(ret, "commonui_resource_name", fields, 1);
        appendDetail(ret, "commonui_principal", fields, 3);
        appendDetail(ret, "commonui_host", fields, 4);
        appendDetail(ret, "commonui_operation", fields, 5);
        appendDetail(ret, "commonui_permission_type", fields, 6);
        appendDetail(ret, "commonui_pattern_type", fields, 2);
        return ret.toString();
    }

    /**
     * An index beyond the array prints an empty value instead of failing; for example, with three
     * fields the principal at index 3 shows as empty.
     */
    private void appendDetail(StringBuilder builder, String labelKey, String[] values, int index)
    {
        builder.append(System.lineSeparator());
        builder.append(I18NHelper.getUIString("clusterconfig_explain_attribute",
                                              I18NHelper.getUIString(labelKey),
                                              values.length > index ? values[index] : ""));
    }

    /**
     * The ACL is not named here; appendAclFields supplies its details afterwards.
     */
    private String explainAclPresence(ClusterCompareDiffStatus status)
    {
        if (status == ClusterCompareDiffStatus.SOURCE_ONLY)
        {
            return I18NHelper.getUIString("clusterconfig_explain_object_present_source_missing_destination",
                                          ClusterCompareObjectType.ACL.getObjectTitle());
        }
        return I18NHelper.getUIString("clusterconfig_explain_object_present_destination_missing_source",
                                      ClusterCompareObjectType.ACL.getObjectTitle());
    }

    /**
     * Both the name and the type come from the entry path; the label is used only when the path
     * has too few parts.
     */
    private String explainPresence(ClusterCompareDiffEntry entry, String label, ClusterCompareDiffStatus status)
    {
        String objectName = objectName(entry, label);
        String objectType = objectType(entry);
        if (status == ClusterCompareDiffStatus.SOURCE_ONLY)
        {
            return I18NHelper.getUIString("clusterconfig_explain_present_source_missing_destination", objectType, objectName);
        }
        return I18NHelper.getUIString("clusterconfig_explain_present_destination_missing_source", objectType, objectName);
    }

    /**
     * Uses the topic type title and the node label, because for these nodes the label is the topic
     * taken from the consumed path.
     */
    private String explainConsumedTopicPresence(ClusterCompareResultNode resultNode, ClusterCompareDiffStatus status)
    {
        if (status == ClusterCompareDiffStatus.SOURCE_ONLY)
        {
            return I18NHelper.getUIString("clusterconfig_explain_present_source_missing_destination",
                                          ClusterCompareObjectType.TOPIC.getObjectTitle(),
                                          resultNode.getLabel());
        }
        return I18NHelper.getUIString("clusterconfig_explain_present_destination_missing_source",
                                      ClusterCompareObjectType.TOPIC.getObjectTitle(),
                                      resultNode.getLabel());
    }

    private String explainDefinitionDiffers(ClusterCompareDiffEntry entry, String label)
    {
        return I18NHelper.getUIString("clusterconfig_explain_present_both_definition_differs", objectType(entry), objectName(entry, label));
    }

    private String explainDefinitionMatches(ClusterCompareDiffEntry entry, String label)
    {
        return I18NHelper.getUIString("clusterconfig_explain_present_both_definition_matches", objectType(entry), objectName(entry, label));
    }

    /**
     * Adds one line naming the differing definition and showing the source and destination values,
     * with null values shown as missing.
     */
    private String explainLeafDefinitionDiffers(ClusterCompareDiffEntry entry, String label)
    {
        return explainDefinitionDiffers(entry, label)
                + System.lineSeparator()
                + I18NHelper.getUIString("clusterconfig_explain_definition_mismatch",
                                         definitionName(entry),
                                         value(entry.getSourceValue()),
                                         value(entry.getDestinationValue()));
    }

    /**
     * Consumed-topic nodes are named as topics by their label. Nodes without status entries take
     * the entry's type title with the node label, and all others derive the type and name from the
     * path.
     */
    private String explainDefinitionMatches(ClusterCompareResultNode resultNode, ClusterCompareDiffEntry entry)
    {
        if (isConsumedTopicNode(resultNode, entry))
        {
            return I18NHelper.getUIString("clusterconfig_explain_present_both_definition_matches", ClusterCompareObjectType.TOPIC.getObjectTitle(), resultNode.getLabel());
        }
        if (resultNode.getStatusEntries().isEmpty())
        {
            return I18NHelper.getUIString("clusterconfig_explain_present_both_definition_matches", entry.getType().getObjectTitle(), resultNode.getLabel());
        }
        return I18NHelper.getUIString("clusterconfig_explain_present_both_definition_matches", objectType(entry), objectName(entry, resultNode.getLabel()));
    }

    /**
     * Status entries that are null or not DIFFERENT add no line, so a node with no differing
     * status entries produces only the header.
     */
    private String explainDefinitionDiffers(ClusterCompareResultNode resultNode)
    {
        ClusterCompareDiffEntry entry = resultNode.getRepresentativeEntry();
        StringBuilder ret = new StringBuilder(explainDefinitionDiffers(resultNode, entry));
        for (ClusterCompareDiffEntry statusEntry : resultNode.getStatusEntries())
        {
            if (statusEntry == null || statusEntry.getStatus() != ClusterCompareDiffStatus.DIFFERENT)
            {
                continue;
            }
            ret.append(System.lineSeparator());
            ret.append(I18NHelper.getUIString("clusterconfig_explain_definition_mismatch",
                                              definitionName(statusEntry),
                                              value(statusEntry.getSourceValue()),
                                              value(statusEntry.getDestinationValue())));
        }
        return ret.toString();
    }

    /**
     * Follows the same three cases as the matching variant, ending in the path-based header for
     * nodes that have status entries.
     */
    private String explainDefinitionDiffers(ClusterCompareResultNode resultNode, ClusterCompareDiffEntry entry)
    {
        if (isConsumedTopicNode(resultNode, entry))
        {
            return I18NHelper.getUIString("clusterconfig_explain_present_both_definition_differs", ClusterCompareObjectType.TOPIC.getObjectTitle(), resultNode.getLabel());
        }
        if (resultNode.getStatusEntries().isEmpty())
        {
            return I18NHelper.getUIString("clusterconfig_explain_present_both_definition_differs", entry.getType().getObjectTitle(), resultNode.getLabel());
        }
        return explainDefinitionDiffers(entry, resultNode.getLabel());
    }

    /**
     * Chooses the name by the third path part. For example, the parts a, orders, partition, 3,
     * leader give 3. Configs need only four parts and give the fourth part, consumed gives the
     * fifth part, quota entries format the second part, and anything else gives the second part.
     * Below two parts, the name falls back to the label or the entry label.
     */
    private String objectName(ClusterCompareDiffEntry entry, String label)
    {
        String[] parts = pathParts(entry);
        if (parts.length > 4 && "partition".equals(parts[2]))
        {
            return parts[3];
        }
        if (parts.length > 3 && "configs".equals(parts[2]))
        {
            return parts[3];
        }
        if (parts.length > 4 && "consumed".equals(parts[2]))
        {
            return parts[4];
        }
        if (parts.length > 4 && "replica".equals(parts[2]))
        {
            return parts[3];
        }
        if (entry.getType() == ClusterCompareObjectType.QUOTA && parts.length > 1)
        {
            return ClusterCompareQuotaRenderer.format(parts[1]);
        }
        if (parts.length > 1)
        {
            return parts[1];
        }
        return label == null ? entry.getLabel() : label;
    }

    /**
     * Uses the same keywords as objectName, but only three parts are needed. Consumed paths are
     * reported as partitions, which fits objectName returning the part after the topic.
     */
    private String objectType(ClusterCompareDiffEntry entry)
    {
        String[] parts = pathParts(entry);
        if (parts.length > 2 && "partition".equals(parts[2]))
        {
            return I18NHelper.getUIString("commonui_partition");
        }
        if (parts.length > 2 && "configs".equals(parts[2]))
        {
            return I18NHelper.getUIString("commonui_config");
        }
        if (parts.length > 2 && "consumed".equals(parts[2]))
        {
            return I18NHelper.getUIString("commonui_partition");
        }
        if (parts.length > 2 && "replica".equals(parts[2]))
        {
            return I18NHelper.getUIString("clusterconfig_object_replica");
        }
        return entry.getType().getObjectTitle();
    }

    /**
     * Picks a localized name from the third path part; isrCount is instead matched against the
     * last part. For example, a, orders, replicationFactor gives the replication factor text.
     * Paths with fewer than three parts, and unmatched keywords, fall back to the entry label.
     */
    private String definitionName(ClusterCompareDiffEntry entry)
    {
        String[] parts = pathParts(entry);
        if (parts.length > 2)
        {
            if (parts.length > 3 && "configs".equals(parts[2]))
            {
                return I18NHelper.getUIString("commonui_config");
            }
            if ("partitions".equals(parts[2]))
            {
                return I18NHelper.getUIString("clusterconfig_definition_partition_count");
            }
            if ("replicationFactor".equals(parts[2]))
            {
                return I18NHelper.getUIString("clusterconfig_definition_replication_factor");
            }
            if ("port".equals(parts[2]))
            {
                return I18NHelper.getUIString("commonui_port");
            }
            if ("rack".equals(parts[2]))
            {
                return I18NHelper.getUIString("commonui_rack");
            }
            if ("controller".equals(parts[2]))
            {
                return I18NHelper.getUIString("commonui_controller");
            }
            if ("isrCount".equals(parts[parts.length - 1]))
            {
                return I18NHelper.getUIString("clusterconfig_definition_isr");
            }
        }
        return entry.getLabel();
    }

    /**
     * Uses the same test as the configs branch of objectName, so config entries are always named
     * by their fourth path part.
     */
    private boolean isConfigEntry(ClusterCompareDiffEntry entry)
    {
        String[] parts = pathParts(entry);
        return parts.length > 3 && "configs".equals(parts[2]);
    }

    private boolean isQuotaEntry(ClusterCompareDiffEntry entry)
    {
        return entry != null && entry.getType() == ClusterCompareObjectType.QUOTA;
    }

    private boolean isAclEntry(ClusterCompareDiffEntry entry)
    {
        return entry != null && entry.getType() == ClusterCompareObjectType.ACL;
    }

    /**
     * The -1 limit keeps trailing empty fields so that positions stay aligned; for example, a/b//
     * splits into four fields, the last two empty.
     */
    private String[] aclFields(ClusterCompareDiffEntry entry)
    {
        String[] parts = pathParts(entry);
        if (parts.length < 2)
        {
            return new String[0];
        }
        return parts[1].split("/", -1);
    }

    /**
     * True only for a node without status entries whose label equals the fourth part of a consumed
     * path. A null entry gives no parts, so the result is false.
     */
    private boolean isConsumedTopicNode(ClusterCompareResultNode resultNode, ClusterCompareDiffEntry entry)
    {
        String[] parts = pathParts(entry);
        return resultNode != null
               && resultNode.getStatusEntries().isEmpty()
               && parts.length > 4
               && "consumed".equals(parts[2])
               && resultNode.getLabel().equals(parts[3]);
    }

    // Entry paths are joined with the unit separator character
    private String[] pathParts(ClusterCompareDiffEntry entry)
    {
        // A null entry or null path gives an empty array, so every length check in the callers
        // fails and they use their fallbacks. The -1 limit keeps trailing empty parts, so part
        // counts stay fixed.
        if (entry == null || entry.getPath() == null)
        {
            return new String[0];
        }
        return entry.getPath().split("\u001f", -1);
    }

    private String value(String value)
    {
        // Only null is replaced by the missing placeholder; an empty string is shown as it is.
        return value == null ? I18NHelper.getUIString("clusterconfig_value_missing") : value;
    }

    private String statusText(ClusterCompareDiffStatus status)
    {
        switch (status)
        {
            case SAME:
                return I18NHelper.getUIString("clusterconfig_status_same");
            case DIFFERENT:
                return I18NHelper.getUIString("clusterconfig_status_different");
            case SOURCE_ONLY:
                return I18NHelper.getUIString("clusterconfig_status_source_only");
            case DESTINATION_ONLY:
                return I18NHelper.getUIString("clusterconfig_status_destination_only");
            case SKIPPED:
            // SKIPPED, and any status not listed above, shows the skipped text.
            default:
                return I18NHelper.getUIString("clusterconfig_status_skipped");
        }
    }
}
