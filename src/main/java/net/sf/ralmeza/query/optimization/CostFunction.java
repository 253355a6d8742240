package net.sf.ralmeza.query.optimization;

import net.sf.ralmeza.query.QueryPlan;

/**
 * 
 * Function to calculate predicted cost for each applying of 
 * any given optimization.
 * 
 */
public interface CostFunction {
	/**
	 * Gives one int per plan, so candidate plans can be compared directly.
	 */
	public int getCost(QueryPlan plan);
}
