package com.bridatro.goalus.webClient;

//Period of points standings
//*PointsStandingsPeriod.SEASON*: the whole season standings
//*PointsStandingsPeriod.MONTH*: monthly standings
//*PointsStandingsPeriod.WEEK*: weekly standings
public enum PointsStandingsPeriod
{
	SEASON,
	MONTH,
	WEEK
}
