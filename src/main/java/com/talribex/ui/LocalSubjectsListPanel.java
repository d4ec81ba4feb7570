package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.LocalSchemaSettings;
import com.talribex.model.LocalSubject;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * A panel for the list of existing offline subjects.
 */

public class LocalSubjectsListPanel extends GenericContentListPanel<LocalSubject> {

    /**
     * Default constructor.
     *
     * @param browserPanel browser panel.
     *
     * @param refreshIcon icon representing refresh of the list of subjects.
     *
     * @param printIcon icon representing print of the list of subjects.
     *
     * @param createIcon icon representing creation of new subjects.
     *
     * @param deleteIcon icon representing deletion of existing subjects.
     */

    public LocalSubjectsListPanel(
        BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon,
        ImageIcon createIcon, ImageIcon deleteIcon) {
        super( browserPanel, refreshIcon, printIcon, createIcon, deleteIcon);

        // Keeps the table in step with subjects added or deleted elsewhere. The containment checks
        // prevent duplicate rows when a refresh already included the subject.
        env.addChangeListener( new EnvironmentChangeAdapter() {

            public void localSubjectAdded( LocalSubject temp) {
                if( ! table.containsObject( temp)) {
                    table.addObject( temp);
                }
            }

            public void localSubjectDeleted( LocalSubject temp) {
                if( table.containsObject( temp)) {
                    table.removeObject( temp);
                }
            }

        });
    }

    /**
     * Localized name of refresh action.
     */

    public String getRefreshTooltip() {
        return I18NHelper.getUIString( "subjectspanel_refresh_groups_button_tooltip");
    }

    /**
     * Returns localized name of print action.
     */

    public String getPrintTooltip() {
        return I18NHelper.getUIString( "subjectspanel_print_groups_button_tooltip");
    }

    /**
     * Returns localized name of drop action.
     */

    public String getDropTooltip() {
        return I18NHelper.getUIString( "subjectspanel_delete_groups_button_tooltip");
    }

    /**
     * Returns localized name of create action.
     */

    public String getCreateTooltip() {
        return I18NHelper.getUIString( "subjectspanel_add_subject_button_tooltip");
    }

    /**
     * Returns table format used by the panel.
     *
     * @return table format used by the panel.
     */

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new LocalSubjectTableFormat();
    }

    /**
     * Creates search filterator.
     *
     * @return search filterator.
     */

    @Override
    public TextFilterator getFilterator() {
        // Search text matches either the subject name or its type.
        return ( baseList, element) -> {
            LocalSubject temp = ( LocalSubject) element;
            baseList.add( temp.getSubject());
            baseList.add( temp.getSubjectType());
        };
    }

    /**
     * Refreshes list of objects displayed by the panel.
     *
     * @throws Exception in case of problems.
     */

    @Override
    public void refreshObjectsInt() throws Exception {
       refreshObjects();
    }

    /**
     * Refreshes list of objects displayed by the panel.
     */

    @Override
    public void refreshObjects() {
        // A full reload: rows are cleared, then refilled from the local schema settings.
        table.clear();

        LocalSchemaSettings settings = env.getLocalSchemaSettings();
        List<LocalSubject> subjects = settings.getSubjects();

        // The column format is installed only when there are subjects; an empty list keeps
        // whatever format the table already has.
        if( ! subjects.isEmpty()) {
            table.setTableFormat( new LocalSubjectTableFormat());
        }

        table.addAll( subjects);
        // Notifies the panel of the changed selection after the rows are replaced.
        selectionChanged();
    }

    /**
     * Auxilary method displaying dialog enabling creation of new subjects.
     *
     * @return true in case subject was created.
     */

    @Override
    protected boolean createInt() {
        return browserPanel.getMainFrame().createLocalSubject();
    }

    /**
     * Deletes selected subject.
     *
     * @return true in case subject was deleted, false otherwise.
     */

    @Override
    protected boolean dropInt() {
        List<LocalSubject> sel = table.getSelection();
        // Exactly one subject must be selected; zero or several selected rows delete nothing and
        // return false.
        if( sel.size() == 1) {
            return MainFrame.getInstance().deleteLocalSubject( sel.get( 0));
        } else {
            return false;
        }
    }

}
