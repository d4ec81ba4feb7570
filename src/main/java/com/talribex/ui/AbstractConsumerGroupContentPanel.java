/*
 * Lays out a tabbed view of a consumer group. Its first tab shows the group's ID and state and its
 * coordinator's host, port and rack in read-only fields. Subclasses add more tabs through the
 * protected tabbedPane and call setGroup to fill or clear the fields. A null group, or a group
 * whose coordinator is null, blanks the matching fields instead of failing.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ConsumerGroup;
import com.talribex.model.Coordinator;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for displaying Consumer Group information
 */
public abstract class AbstractConsumerGroupContentPanel extends JPanel
{
  private final JTextField nameField = new JTextField();
  private final JTextField stateField = new JTextField();
  private final JTextField coordinatorHostField = new JTextField();
  private final JTextField coordinatorPortField = new JTextField();
  private final JTextField coordinatorRackField = new JTextField();

  /**
   * Created by init from the constructor, so it already exists when a subclass constructor runs
   * after super(); the properties tab is the first one added.
   */
  protected SoloTabbedPane tabbedPane;

  protected AbstractConsumerGroupContentPanel()
  {
    init();
  }

  private void init()
  {
    GridBagConstraints constraints = new GridBagConstraints();

    JPanel generalPanel = new JPanel(new GridBagLayout());
    final String generalStr = I18NHelper.getUIString("commonui_general");

    generalPanel.setBorder(BorderFactory.createTitledBorder(generalStr));

    // addField shares this constraints object and switches gridwidth between 1 and REMAINDER, so
    // each label sits beside its field on its own row.
    constraints.weightx = 1.0;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(2, 2, 2, 2);

    addField(generalPanel, constraints, "commonui_id", nameField);
    addField(generalPanel, constraints, "commonui_state", stateField);

    JPanel coordinatorPanel = new JPanel(new GridBagLayout());
    final String titleStr = I18NHelper.getUIString("commonui_coordinator");

    coordinatorPanel.setBorder(BorderFactory.createTitledBorder(titleStr));

    addField(coordinatorPanel, constraints, "commonui_host", coordinatorHostField);
    addField(coordinatorPanel, constraints, "commonui_port", coordinatorPortField);
    addField(coordinatorPanel, constraints, "commonui_rack", coordinatorRackField);

    JPanel propertiesCenterPanel = new JPanel(new GridBagLayout());

    // REMAINDER stacks the two titled panels vertically, and the final spacer with weighty 1.0
    // takes the leftover height so they stay at the top.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weighty = 0.01;
    propertiesCenterPanel.add(generalPanel, constraints);

    propertiesCenterPanel.add(coordinatorPanel, constraints);

    constraints.weighty = 1.0;
    propertiesCenterPanel.add(new JLabel(" "), constraints);

    JPanel propertiesPanel = new JPanel(new BorderLayout());

    propertiesPanel.add(propertiesCenterPanel, BorderLayout.CENTER);

    tabbedPane = new SoloTabbedPane();
    tabbedPane.add(I18NHelper.getUIString("servercontentpanel_properties_tab"), propertiesPanel);

    setLayout(new BorderLayout());
    add(tabbedPane);
  }

  private void addField(JPanel panel, GridBagConstraints constraints, String labelKey, JTextField field)
  {
    // Disabled fields cannot be edited, but text set by setGroup is still shown.
    field.setEnabled(false);
    constraints.gridwidth = 1;
    panel.add(new JLabel(I18NHelper.getUIString(labelKey)), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(field, constraints);
  }

  protected void setGroup(ConsumerGroup group)
  {
    nameField.setText(group == null ? "" : group.getName());
    stateField.setText(group == null ? "" : group.getState());
    // A null group passes a null coordinator, which blanks all three coordinator fields.
    setCoordinator(group == null ? null : group.getCoordinator());

    // Revalidating before repainting makes the new text lengths get laid out and shown straight
    // away.
    revalidate();
    repaint();
  }

  private void setCoordinator(Coordinator coordinator)
  {
    coordinatorHostField.setText(coordinator == null ? "" : coordinator.getHost());
    // The port is converted with String.valueOf, so it shows as plain digits.
    coordinatorPortField.setText(coordinator == null ? "" : String.valueOf(coordinator.getPort()));
    coordinatorRackField.setText(coordinator == null ? "" : coordinator.getRack());
  }
}
