// Stand-in for the maker's framework (not to be had here): runs SQL through JDBC, values always as parameters. Table names
// start with getTable(). A failing statement is logged and reads as absent.
package com.evvalia.plugins.platform.bukkit.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

public class Database {
    private final Connection connection;
    private final String table;
    private final Logger logger;

    public Database(Connection connection, String table, Logger logger) {
        this.connection = connection;
        this.table = table;
        this.logger = logger;
    }

    public Connection getConnection() {
        return connection;
    }

    /** The prefix of this plug-in's table names. */
    public String getTable() {
        return table;
    }

    public void createTable(String name, String columns, boolean async) {
        Runnable create = () -> execute("CREATE TABLE IF NOT EXISTS " + name + " (" + columns + ")");
        if (async) CompletableFuture.runAsync(create);
        else create.run();
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
        return statement;
    }

    public void execute(String sql, Object... values) {
        try (PreparedStatement statement = prepare(sql, values)) {
            statement.execute();
        } catch (SQLException e) {
            logger.severe("SQL failed: " + sql + ": " + e);
        }
    }

    public boolean contains(String table, String column, Object value) {
        return get(table, column, value, "1") != null;
    }

    /** returnColumn of the first row whose column holds value, or null. */
    public String get(String table, String column, Object value, String returnColumn) {
        try (PreparedStatement statement = prepare("SELECT " + returnColumn + " FROM " + table + " WHERE " + column + " = ?", value);
             ResultSet result = statement.executeQuery()) {
            return result.next() ? result.getString(1) : null;
        } catch (SQLException e) {
            logger.severe("SQL failed on " + table + ": " + e);
            return null;
        }
    }
}
