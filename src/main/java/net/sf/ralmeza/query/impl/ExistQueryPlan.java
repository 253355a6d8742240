package net.sf.ralmeza.query.impl;

import net.sf.ralmeza.query.QueryPlan;

/**  Query plan to be used in the eXist query engine, intermediate
 * representation */
public class ExistQueryPlan implements QueryPlan {

}
