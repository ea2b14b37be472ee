/*
 * Configures logback from code. setupLogback resets the logger context, builds a pattern encoder
 * and a console appender, attaches them to the root logger, and then applies the root level and
 * the per-name levels from a LogbackConfig. setLoggerLevel changes one logger's level on the
 * current context without resetting it. The casts to LoggerContext require SLF4J to be bound to
 * logback.
 */
package de.dfki.commons.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Configures logback from code: a console appender with a pattern, and logger levels.
 */
public class LogbackUtil
{
	public static class LogbackConfig
	{
		private String pattern = "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";
		
		private Level rootLoggerLevel = Level.DEBUG;
		
		/**
		 * Insertion order is kept, so levels are applied in the order given; repeating a name
		 * keeps its first position but takes the last level.
		 */
		private final Map<String, Level> loggers = new LinkedHashMap<>();
		
		public LogbackConfig pattern(String pattern)
		{
			this.pattern = pattern;
			return this;
		}
		
		public LogbackConfig logger(String name, Level level)
		{
			loggers.put(name, level);
			return this;
		}
		
		public LogbackConfig rootLoggerLevel(Level level)
		{
			this.rootLoggerLevel = level;
			return this;
		}
	}
	
	/** replaces the current configuration: the root logger writes to the console with the config's pattern */
	public static void setupLogback(LogbackConfig cfg)
	{
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Reset drops the existing appenders and levels, so this replaces the configuration
		// instead of adding to it.
		context.reset();
		
		PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(context);
		encoder.setPattern(cfg.pattern);
		encoder.start();
		
		ConsoleAppender<ILoggingEvent> appender = new ConsoleAppender<>();
		appender.setContext(context);
		appender.setName("console");
		appender.setEncoder(encoder);
		appender.start();
		
		Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);
		root.addAppender(appender);
		root.setLevel(cfg.rootLoggerLevel);
		// This runs after the root level is set, so an entry for the root logger's name overrides
		// rootLoggerLevel.
		cfg.loggers.forEach(LogbackUtil::setLoggerLevel);
	}
	
	public static void setRootLoggerLevelToInfo()
	{
		setLoggerLevel(Logger.ROOT_LOGGER_NAME, Level.INFO);
	}
	
	public static void setLoggerLevel(String name, Level level)
	{
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		// getLogger creates the logger if it does not exist yet, so a level can be set before any
		// code uses that name.
		context.getLogger(name).setLevel(level);
	}
}
