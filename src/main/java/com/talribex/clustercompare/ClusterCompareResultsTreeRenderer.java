/*
 * Draws each compare-result tree cell with the default label and colours, then replaces the icon
 * with one that shows the diff status of the node behind it. Cells whose user object is not a
 * ClusterCompareTreeDisplayNode keep the default icon. For items found on only one side, the icon
 * also depends on whether the source tree or the destination tree is being drawn.
 */
package com.talribex.clustercompare;

import com.talribex.ui.IconHelper;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ClusterCompareResultsTreeRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The super call runs first so that text, colours and the default icon are already set;
        // the setIcon calls below then change only the icon.
        Component ret = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        Object userObject = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (userObject instanceof ClusterCompareTreeDisplayNode) {
            ClusterCompareTreeDisplayNode displayNode = (ClusterCompareTreeDisplayNode) userObject;
            ClusterCompareResultNode resultNode = displayNode.getResultNode();
            ClusterCompareDiffEntry entry = resultNode.getEntry();
            // The entry's status takes priority. A node with no entry gets a status icon only when
            // it is flagged as a status icon node; otherwise the default icon from the super call
            // stays.
            if (entry != null) {
                setIcon(getIcon(entry.getStatus(), displayNode.isSourceSide()));
            } else if (resultNode.isStatusIconNode()) {
                setIcon(getIcon(resultNode.getStatus(), displayNode.isSourceSide()));
            }
        }
        return ret;
    }

    private Icon getIcon(ClusterCompareDiffStatus status, boolean sourceSide) {
        switch (status) {
        case SAME:
            return IconHelper.getMatch();
        case DIFFERENT:
            return IconHelper.getMismatch();
        case SOURCE_ONLY:
            // Example: a SOURCE_ONLY item gets the "extra" icon in the source tree and the
            // "missing" icon in the destination tree; DESTINATION_ONLY is the mirror case.
            return sourceSide ? IconHelper.getExtra() : IconHelper.getMissing();
        case DESTINATION_ONLY:
            return sourceSide ? IconHelper.getMissing() : IconHelper.getExtra();
        default:
            // Any other status gets the plain leaf icon.
            return getDefaultLeafIcon();
        }
    }
}
