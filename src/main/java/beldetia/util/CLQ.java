package beldetia.util;

import java.util.Properties;

/**
 * Command line query: finds the options of the command line, or their values
 * in the settings.
 */
public class CLQ {
    private String[] args;
    private boolean[] used;
    private Properties settings;

    /**
     * @param args the command line arguments
     * @param settings the saved settings, the values of options not given
     */
    public CLQ(String[] args, Properties settings) {
        this.args = args;
        this.used = new boolean[args.length];
        this.settings = settings;
    }

    /**
     * Looks up an option by its short or long name.
     * @param count the number of arguments it takes, the option included
     *        (1 for a flag)
     * @param property the name of the option in the settings
     * @param fromSettings if the option is not given, its value is taken from
     *        the settings
     * @param toSettings if the option is given, its value goes into the settings
     * @return the option's values, or <code>null</code> if it is neither given
     *         nor taken from the settings
     * @throws ArgumentException if the option is given without its values
     */
    public Parameter lookup(String shortName, String longName, String property,
                            int count, boolean fromSettings, boolean toSettings)
                    throws ArgumentException {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(shortName) || args[i].equals(longName)) {
                if (i + count > args.length)
                    throw new ArgumentException("Missing value of " + args[i]);
                String[] values = new String[count - 1];
                for (int j = 0; j < count; j++)
                    used[i + j] = true;
                System.arraycopy(args, i + 1, values, 0, count - 1);
                if (toSettings)
                    settings.setProperty(property, String.join(" ", values));
                return new Parameter(values);
            }
        }
        String value = settings.getProperty(property);
        if (fromSettings && value != null)
            return new Parameter(value.trim().split("\\s+"));
        return null;
    }

    /**
     * Returns the first argument that no lookup took, or <code>null</code>.
     */
    public String notUsed() {
        for (int i = 0; i < args.length; i++)
            if (!used[i])
                return args[i];
        return null;
    }

    /**
     * The values of an option.
     */
    public static class Parameter {
        private String[] values;

        Parameter(String[] values) {
            this.values = values;
        }

        public String getString() {
            return values[0];
        }

        public int getInt() {
            return Integer.parseInt(values[0]);
        }

        public double getDouble() {
            return getDouble(0);
        }

        /**
         * Returns the i-th value of the option.
         */
        public double getDouble(int i) {
            return Double.parseDouble(values[i]);
        }
    }
}
