// Stand-in for the Mapbox Maps SDK (a native renderer that cannot load on this JVM): only the
// members the app calls, doing their plain work.
// An expression holds its operator and arguments, prints as the style JSON array and can be
// evaluated for a feature at a zoom (numbers and colours), which the stand-in map's hit test uses.
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Object... arguments) { super(operator, arguments); }
    }

    public static class Stop {
        final Object input;
        final Object output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }

    public static Expression literal(Object value) { return new Expression("literal", value); }

    public static Expression get(String property) { return new Expression("get", property); }

    public static Expression toNumber(Expression input) { return new Expression("to-number", input); }

    public static Expression division(Expression a, Expression b) { return new Expression("/", a, b); }

    public static Expression sum(Expression... inputs) { return new Expression("+", (Object[]) inputs); }

    public static Expression product(Expression... inputs) { return new Expression("*", (Object[]) inputs); }

    public static Expression zoom() { return new Expression("zoom"); }

    public static Expression color(int color) { return new Expression("color", color); }

    public static Interpolator linear() { return new Interpolator("linear"); }

    public static Interpolator exponential(Number base) { return new Interpolator("exponential", base); }

    public static Stop stop(Object input, Object output) { return new Stop(input, output); }

    public static Expression interpolate(Interpolator interpolator, Expression input, Stop... stops) {
        List<Object> arguments = new ArrayList<>(Arrays.asList(interpolator, input));
        for (Stop stop : stops) {
            arguments.add(stop.input);
            arguments.add(stop.output);
        }
        return new Expression("interpolate", arguments.toArray());
    }

    private static Object value(Object argument, Feature feature, double zoom) {
        return argument instanceof Expression ? ((Expression) argument).evaluate(feature, zoom) : argument;
    }

    private double number(int index, Feature feature, double zoom) {
        return ((Number) value(arguments[index], feature, zoom)).doubleValue();
    }

    /** The value for a feature at a zoom: a Number, or an ARGB Integer for colours. */
    public Object evaluate(Feature feature, double zoom) {
        switch (operator) {
            case "literal":
            case "color":
                return arguments[0];
            case "zoom":
                return zoom;
            case "get":
                JsonElement property = feature.getProperty((String) arguments[0]);
                // Only numbers come back here, read through getAsNumber, whereas the style spec's
                // get yields strings, booleans and other values as they are.
                return property == null ? null : property.getAsNumber();
            case "to-number":
                Object input = value(arguments[0], feature, zoom);
                // A null input reaches parseDouble as the text "null" and throws, while the style
                // spec's to-number turns null into 0.
                return input instanceof Number ? ((Number) input).doubleValue() : Double.parseDouble(String.valueOf(input));
            case "/":
                return number(0, feature, zoom) / number(1, feature, zoom);
            case "+":
            case "*":
                double result = operator.equals("+") ? 0 : 1;
                for (int i = 0; i < arguments.length; i++) {
                    result = operator.equals("+") ? result + number(i, feature, zoom) : result * number(i, feature, zoom);
                }
                return result;
            case "interpolate":
                return interpolate(feature, zoom);
            default:
                throw new IllegalStateException("Cannot evaluate " + operator);
        }
    }

    private Object interpolate(Feature feature, double zoom) {
        Expression interpolator = (Expression) arguments[0];
        double base = interpolator.operator.equals("exponential") ? ((Number) interpolator.arguments[0]).doubleValue() : 1;
        double x = number(1, feature, zoom);
        int last = arguments.length - 2;
        if (x <= ((Number) arguments[2]).doubleValue()) return value(arguments[3], feature, zoom);
        if (x >= ((Number) arguments[last]).doubleValue()) return value(arguments[last + 1], feature, zoom);
        int i = 2;
        while (((Number) arguments[i + 2]).doubleValue() < x) i += 2;
        double x0 = ((Number) arguments[i]).doubleValue(), x1 = ((Number) arguments[i + 2]).doubleValue();
        double t = base == 1 ? (x - x0) / (x1 - x0) : (Math.pow(base, x - x0) - 1) / (Math.pow(base, x1 - x0) - 1);
        Object from = value(arguments[i + 1], feature, zoom), to = value(arguments[i + 3], feature, zoom);
        if (from instanceof Integer && to instanceof Integer) {
            int a = (Integer) from, b = (Integer) to, blended = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
                blended |= ((int) Math.round(ca + (cb - ca) * t)) << shift;
            }
            return blended;
        }
        double y0 = ((Number) from).doubleValue(), y1 = ((Number) to).doubleValue();
        return y0 + (y1 - y0) * t;
    }

    /** The style JSON array, e.g. ["get", "echopro_depth"]. */
    @Override
    public String toString() {
        // Literals print here as ["literal", value], where the Mapbox SDK prints a literal's bare
        // value, quoted when it is a string.
        StringBuilder json = new StringBuilder("[\"").append(operator).append('"');
        for (Object argument : arguments) {
            json.append(", ");
            if (operator.equals("color")) {
                int c = (Integer) argument;
                json.append("[\"rgba\", ").append((c >> 16) & 0xFF).append(", ").append((c >> 8) & 0xFF).append(", ")
                        .append(c & 0xFF).append(", ").append(((c >>> 24) & 0xFF) / 255.0).append(']');
            } else if (argument instanceof String) {
                json.append('"').append(argument).append('"');
            } else {
                json.append(argument);
            }
        }
        return json.append(']').toString();
    }
}
