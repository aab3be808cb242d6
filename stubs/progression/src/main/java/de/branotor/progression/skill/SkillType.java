// Stand-in for the Progression plugin (stubs/progression): keeps classes and levels in memory.
package de.branotor.progression.skill;

/** The classes that ProgressionTools and its default files name. */
public enum SkillType { MINER, FARMER, LUMBERJACK }
