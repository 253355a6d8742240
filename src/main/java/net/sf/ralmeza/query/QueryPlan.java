package net.sf.ralmeza.query;

/** Point a plan to do the query */
public interface QueryPlan {

}
