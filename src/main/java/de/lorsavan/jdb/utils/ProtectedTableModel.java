/*
 * Default table model whose every cell reports as not editable, so table cell editors never open.
 */
package de.lorsavan.jdb.utils;

import javax.swing.table.DefaultTableModel;

public class ProtectedTableModel extends DefaultTableModel
{

    private static final long serialVersionUID = -5846656911880944171L;

    @Override
    public boolean isCellEditable (int p_row, int p_column)
    {

        return false;
    }

}
