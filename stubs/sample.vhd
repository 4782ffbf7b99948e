-- Sample design for the Block Diagram view: a counter whose bits are stored in registers.
library ieee;
use ieee.std_logic_1164.all;
use ieee.numeric_std.all;

entity counter is
  port (
    clk, rst : in  std_logic;
    q        : out unsigned(3 downto 0)
  );
end entity counter;

architecture rtl of counter is
  signal cnt : unsigned(3 downto 0);
begin
  tick : process (clk, rst)
  begin
    if rst = '1' then
      cnt <= (others => '0');
    elsif rising_edge(clk) then
      cnt <= cnt + 1;
    end if;
  end process tick;

  q <= cnt;
end architecture rtl;

entity reg is
  port (
    clk : in  std_logic;
    d   : in  std_logic;
    q   : out std_logic
  );
end entity reg;

architecture rtl of reg is
begin
  store : process (clk)
  begin
    if rising_edge(clk) then
      q <= d;
    end if;
  end process store;
end architecture rtl;

architecture latch of reg is
begin
  q <= d when clk = '1';
end architecture latch;

entity top is
  port (
    clk, rst : in  std_logic;
    leds     : out std_logic_vector(3 downto 0);
    alarm    : out std_logic
  );
end entity top;

architecture structure of top is
  signal count : unsigned(3 downto 0);
  signal bits  : std_logic_vector(3 downto 0);
  component counter is
    port (clk, rst : in std_logic; q : out unsigned(3 downto 0));
  end component;
begin
  u_counter : counter port map (clk => clk, rst => rst, q => count);

  bits <= std_logic_vector(count);

  regs : for i in 0 to 3 generate
    u_reg : entity work.reg port map (clk => clk, d => bits(i), q => leds(i));
  end generate regs;

  alarm <= '1' when count = 15 else '0';

  assert rst = '1' or count /= 0 report "counter stuck at zero" severity note;
end architecture structure;
