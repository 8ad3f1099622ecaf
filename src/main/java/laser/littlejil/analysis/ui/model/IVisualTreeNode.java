package laser.littlejil.analysis.ui.model;

import laser.littlejil.analysis.trace.structural.ITreeNode;

/**
 * Tree node that also carries a visibility flag for the tree view.
 */
public interface IVisualTreeNode extends ITreeNode {

	/**
	 * Returns whether this node is visible in the tree view.
	 * 
	 * @return boolean value indicating whether this node is visible in the tree view
	 */
	public boolean isVisible();
	
	/**
	 * Sets whether this node is visible in the tree view.
	 * 
	 * @param b boolean value indicating whether this node is visible in the tree view
	 */
	public void setVisible(boolean b);
	
}
