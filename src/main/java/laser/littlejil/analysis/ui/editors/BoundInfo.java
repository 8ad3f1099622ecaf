/*
 * Holds a step name and its integer bound. They default to an empty name and a bound of one.
 */
package laser.littlejil.analysis.ui.editors;

class BoundInfo {
	private String stepName_ = ""; 
	private int bound_ = 1;
	
	public int getBound() {
		return bound_;
	}
	public void setBound(int bound_) {
		this.bound_ = bound_;
	}
	public String getStepName() {
		return stepName_;
	}
	public void setStepName(String stepName_) {
		this.stepName_ = stepName_;
	}
}
