package net.sf.ralmeza.query.optimization;

import net.sf.ralmeza.query.QueryPlan;

/**
 * optimizes query using heuristics and statistics
 */  
public interface QueryOptimizer {
	/** sets optimization engine to optimize queries */
	public void addOptimization(Optimization optimization);
	
	/** tries to optimize query plan */	
	public QueryPlan optimize(QueryPlan input);
}
