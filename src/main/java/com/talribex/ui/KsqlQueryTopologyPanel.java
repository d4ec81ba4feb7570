/*
 * Shows the topology text of a selected ksqlDB query in a read-only, monospaced, scrollable text
 * area that fills the panel.
 */
package com.talribex.ui;

import com.talribex.model.KsqlQueryDetail;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class KsqlQueryTopologyPanel extends JPanel {

    protected JTextArea topologyArea;
    
    public KsqlQueryTopologyPanel() {
        init();
    }
    
    protected void init() {
        topologyArea = new JTextArea();
        topologyArea.setEditable(false);
        UIUtils.setMonospaceFont(topologyArea);
        
        setLayout(new BorderLayout());
        
        add(new JScrollPane(topologyArea), BorderLayout.CENTER);
    }
    
    public void setDetail(KsqlQueryDetail detail) {
        // Clearing first means a null detail leaves the area empty instead of still showing the
        // previous query's topology.
        clear();
        
        if(detail == null) {
            return;
        }
        
        topologyArea.setText(detail.getTopology());
    }
    
    public void clear() { 
        topologyArea.setText("");
    }
}
