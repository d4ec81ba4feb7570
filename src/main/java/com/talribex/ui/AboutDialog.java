package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Constants;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.LicenseInfo;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The "About..." dialog box
 */
public class AboutDialog extends JDialog
{
  /**
   * Used only to record failures while the dialog is being built.
   */
  private static Logger LOG = LoggerFactory.getLogger(AboutDialog.class);

  /**
   * Kept so installLicense can pass the same owner to the license dialog; may be null.
   */
  private Frame parent;


  /**
   * Constructor
   *
   * @param   parent    The parent frame, null if no parent
   * @param   modal     True if the dialog should be modal
   */
  public AboutDialog(Frame parent, boolean modal)
  {
    super(parent, I18NHelper.getUIString("aboutdialog_title"), modal);

    try
    {
      this.parent = parent;

      init();
      pack();
      // Setting the size after pack overrides the packed size, so the dialog always opens at 650
      // by 490.
      setSize(new Dimension(650, 490));
      setLocationRelativeTo(parent);
    }
    catch(Exception ex)
    {
      LOG.error("Error creating about dialog", ex);
    }
  }


  /**
   * Initialize the dialog
   */
  protected void init()
  {
    JPanel aboutPanel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    ImageIcon logoIcon = IconHelper.getAppBig();

    // One constraints object is reused for all three tabs, so each later section resets weighty,
    // fill and insets before adding its components.
    constraints.weightx = 1.0;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(12, 2, 2, 2);

    aboutPanel.setBorder(BorderFactory.createEtchedBorder());

    // With REMAINDER, each component takes its own full-width row, giving a single centred column
    // in which the empty labels act as spacer rows.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    aboutPanel.add(new JLabel(""), constraints);
    aboutPanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_name_field"), SwingConstants.CENTER), constraints);

    aboutPanel.add(new JLabel(""), constraints);
    aboutPanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_version_label") + " " + Constants.VERSION_STRING, SwingConstants.CENTER), constraints);

    aboutPanel.add(new JLabel(""), constraints);
    aboutPanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_build_label") + " Oct 11, 2026", SwingConstants.CENTER), constraints);

    aboutPanel.add(new JLabel(""), constraints);
    aboutPanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_copyright_field"), SwingConstants.CENTER), constraints);

    aboutPanel.add(new JLabel(""), constraints);
    aboutPanel.add(new JLabel(logoIcon), constraints);

    // These two spacer rows get weight 1.0 against .01 for the rest, so they absorb the spare
    // height and push the separator and the questions label to the bottom.
    constraints.weighty = 1.0;
    aboutPanel.add(new JLabel(""), constraints);
    aboutPanel.add(new JLabel(""), constraints);
    constraints.weighty = .01;

    aboutPanel.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);
    aboutPanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_questions_field"), SwingConstants.CENTER), constraints);

    JPanel propertiesPanel = new JPanel(new GridBagLayout());

    // Each property adds its name and value to the filter, so the search field can match either
    // one.
    TextFilterator filter = new TextFilterator<SystemProperty>()
    {
      public void getFilterStrings(List<String> baseList, SystemProperty obj)
      {
        baseList.add(obj.getName());
        baseList.add(obj.getValue());
      }
    };

    final SoloTable table = new SoloTable(new SystemPropertiesTableFormat(), true, filter, null);

    JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
    JTextField filterField = table.getFilterEditControl();

    // The field keeps its own preferred height but gets a fixed width of 150 pixels, so the
    // right-aligned search row stays compact.
    filterField.setPreferredSize(new Dimension(150, (int) filterField.getPreferredSize().getHeight()));
    filterPanel.add(new JLabel(I18NHelper.getUIString("commonui_search")));
    filterPanel.add(filterField);

    constraints.insets = new Insets(2, 10, 2, 10);
    constraints.weighty = 0.01;
    constraints.fill = GridBagConstraints.HORIZONTAL;

    propertiesPanel.add(filterPanel, constraints);

    constraints.fill = GridBagConstraints.BOTH;
    constraints.weighty = 1.0;

    propertiesPanel.add(new JScrollPane(table), constraints);

    constraints.insets = new Insets(20, 20, 20, 20);

    JPanel licensePanel = new JPanel(new GridBagLayout());

    constraints.weighty = .01;
    constraints.fill = GridBagConstraints.HORIZONTAL;

    LicenseInfo info = Environment.getEnv().getLicense();

    // A valid license shows the licensee, the support date (with a separate message once support
    // has expired), the license version and the number; otherwise three personal-license messages
    // are shown.
    if (info.isValid())
    {
      licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_licensedto_field", info.getName(), info.getCompany()), SwingConstants.CENTER), constraints);

      if (info.supportExpired())
      {
        licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_license_support_expiration_expired", info.getSupportDateStr()), SwingConstants.CENTER), constraints);
      }
      else
      {
        licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_license_support_expiration", info.getSupportDateStr()), SwingConstants.CENTER), constraints);
      }
      licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_license_version_field", info.getVersion()), SwingConstants.CENTER), constraints);
      licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_number", info.getNumber()), SwingConstants.CENTER), constraints);
    }
    else
    {
      licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_personal_license", info.getName(), info.getCompany()), SwingConstants.CENTER), constraints);
      licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_personal_license_usage", info.getName(), info.getCompany()), SwingConstants.CENTER), constraints);
      licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_personal_purchase", info.getName(), info.getCompany()), SwingConstants.CENTER), constraints);
    }

    // A weighted spacer takes the leftover height, and fill NONE keeps the button below it at its
    // natural size.
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    licensePanel.add(new JLabel(""), constraints);

    constraints.fill = GridBagConstraints.NONE;

    // The caption is the upgrade text for a valid license and the install text otherwise; both run
    // the same installLicense.
    JButton installButton = new JButton((info.isValid() ? I18NHelper.getUIString("licdialog_upgradebutton") : I18NHelper.getUIString("licdialog_installbutton")));

    licensePanel.add(installButton, constraints);

    installButton.addActionListener(event -> installLicense());

    // Escape is bound on key release for the whole window and disposes the dialog directly.
    getRootPane().registerKeyboardAction(event -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

    SoloTabbedPane tabbedPane = new SoloTabbedPane();

    tabbedPane.add(I18NHelper.getUIString("commonui_about"), aboutPanel);
    tabbedPane.add(I18NHelper.getUIString("commonui_properties"), propertiesPanel);
    tabbedPane.add(I18NHelper.getUIString("commonui_license"), licensePanel);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tabbedPane, BorderLayout.CENTER);

    // System properties are read once, when the dialog is built, in the order the Properties key
    // enumeration returns them; nothing here sorts them.
    Properties prop = System.getProperties();
    Enumeration props = prop.keys();

    while (props.hasMoreElements())
    {
      String key = props.nextElement().toString();

      table.addObject(new SystemProperty(key, prop.get(key).toString()));
    }
  }


  void installLicense()
  {
    try
    {
      // The dialog stays open when installLicenseInt returns false; on an exception, the error is
      // shown in a dialog owned by this one, which also stays open.
      if (LicenseDialog.installLicenseInt(parent))
      {
        dispose();
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      MessageDialog.showExceptionDialog(this, e, "commonui_error");
    }
  }
}
