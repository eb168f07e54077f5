/*
 * Answers the /mcalc command by evaluating a maths expression with exp4j and sending the result or
 * an error back to the sender. With no arguments, onCommand prints usage help. Otherwise it joins
 * the arguments and cuts the text at "--var ". The part before the cut goes through parseQuotes,
 * and its first token becomes the expression. The part after the cut supplies name=value pairs,
 * which are declared on the builder and then given values before evaluation.
 */
package net.RaldaNex.MCalc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.operator.Operator;
import net.objecthunter.exp4j.tokenizer.UnknownFunctionOrVariableException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class MCalc extends JavaPlugin {
    private static final String CHAT_PREFIX = ChatColor.translateAlternateColorCodes('&', "&7[&fM&bCalc&7]&r ");

    @Override
    public void onEnable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {if (args.length == 0) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX+"=================== &bHow to use? &f==================="));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX+"Simply enter &b/mcalc \"<expression>\"&r,              "));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX+"(quotes are required for expression with spaces)       "));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX+"and it'll be solved instantly!                         "));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX+"                                                       "));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX+"If your expression has variables, you can specify      "));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX+"them with flag --var n=x, where n - is a variable name,"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX+"and x - is a variable value. (Separate with spaces).   "));
    } else {
        // Only text before the first "--var " is tokenized, e.g. "\"x + 1\" --var x=2" becomes the
        // single token x + 1.
        List<String> tokens = parseQuotes(String.join(" ", args).split("--var ")[0]);
        if (tokens.isEmpty() || tokens.get(0).isBlank()) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX + "Ouch, it appears you've forgot to enter the expression... &c/mcalc \"<expression>\""));
            return true;
        }
        String expression = tokens.get(0);
        // Only the segment right after the first "--var " is read, so any later "--var " segment
        // is ignored.
        List<String> parts = Arrays.asList(String.join(" ", args).split("--var "));
        String variables = parts.size() > 1 ? parts.get(1) : null;
        ExpressionBuilder builder = new ExpressionBuilder(expression);
        Map<String, Double> vars = new HashMap<>();
        if (variables != null)
            for (String s : Arrays.asList(variables.split(" "))) {
                List<String> var = Arrays.asList(s.split("="));
                // Names must be letters only and values digits only, so pairs like x=2.5, x=-1 or
                // a bare x are skipped without any message.
                if (var.get(0) != null && var.get(0).matches("[a-zA-Z]{1,}") && var.size() > 1 && var.get(1) != null && var.get(1).matches("[0-9]{1,}")) {
                    String varName = var.get(0);
                    double varVal = Double.parseDouble(var.get(1));
                    vars.put(varName, varVal);
                    builder.variable(varName);
                }
            }
        // The operator takes two operands, is right-associative and has power precedence, so 2^3^2
        // evaluates as 2^(3^2) = 512.
        Operator power = new Operator("^", 2, false, Operator.PRECEDENCE_POWER) {
            @Override
            public double apply(double... args) {
                return Math.pow(args[0], args[1]);
            }
        };
        try {
            // Variable names must be declared on the builder before build(), and their values are
            // set afterwards. A name used in the expression but not declared fails during the
            // build.
            double result = builder.operator(power).build().setVariables(vars).evaluate();
            sender.sendMessage(CHAT_PREFIX + "Here's the result: " + result);
        } catch (UnknownFunctionOrVariableException e) {
            // This catch comes before the broader IllegalArgumentException one, so undefined names
            // get their own message.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX + "Ouch, it appears you've forgot to define some variable name... &c" + e.getMessage()));
        } catch (IllegalArgumentException | ArithmeticException e) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', CHAT_PREFIX + "Ouch, this expression can't be solved... &c" + e.getMessage()));
        }
    }
        // Returning true in every path keeps Bukkit from printing the command's usage text.
        return true;
    }

    /**
     * Splits the input into whitespace-separated tokens, keeping double-quoted
     * parts together as one token and stripping the quotes.
     */
    private List<String> parseQuotes(String input) {
        List<String> list = new ArrayList<>();
        // A token is either a non-quote character followed by non-whitespace, or a quoted run
        // matched lazily to the next quote. Trailing whitespace is consumed, so "a b" c yields two
        // tokens: a b and c.
        Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(input);
        while (m.find())
            list.add(m.group(1).replace("\"", ""));
        return list;
    }
}
