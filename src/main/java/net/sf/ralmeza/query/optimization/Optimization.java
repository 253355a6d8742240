package net.sf.ralmeza.query.optimization;

import net.sf.ralmeza.query.QueryPlan;

/**
 * generic optimization of execution plan
 * 
 */
public interface Optimization {
	/**
	 * The result may be null, as PushDownPredicatesOptimization returns.
	 */
	public QueryPlan eval(QueryPlan input);
}
