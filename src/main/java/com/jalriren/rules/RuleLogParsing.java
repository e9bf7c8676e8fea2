/*
 * An interface with no members, so implementing it adds no methods.
 */
package com.jalriren.rules;

public interface RuleLogParsing
{
};
