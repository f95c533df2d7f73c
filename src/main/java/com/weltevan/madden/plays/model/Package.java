package com.weltevan.madden.plays.model;

/*******************************************************************************
 * A package is a group of plays within a formation.
 *
 ******************************************************************************/
public class Package extends PlaybookBase
{
}
